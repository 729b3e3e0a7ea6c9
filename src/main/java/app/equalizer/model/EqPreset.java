package app.equalizer.model;

/**
 * A named set of band levels (a stored preset or a reverb room).
 */
public class EqPreset {
    private int id;
    private String name;
    private int[] values;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
