/*
 * Holds named int constants with fixed literal values in one final class, so other code can refer
 * to them by name. Nothing here computes or checks them; each value stands exactly as written.
 */
package app.res;

public final class ResIds {

    public static final int filter_duration = 2130903046;
    public static final int filter_duration_value = 2130903047;
    public static final int preset_valune = 2130903059;
    public static final int room_name = 2130903060;
    public static final int track_filter = 2130903064;
    public static final int eq_name = 2130903041;
    public static final int eq_value = 2130903044;
    public static final int weeks = 2130903066;
    public static final int weeklist = 2130903065;
    public static final int sleep_timer = 2130903062;
    public static final int music_eq_eq_name = 2130903053;
    public static final int music_eq_eq_name_value = 2130903054;
    public static final int music_eq_new_eq_name = 2130903055;
    public static final int music_eq_new_eq_name_value = 2130903056;
    public static final int music_eq_old_eq_name = 2130903057;
    public static final int music_eq_old_eq_name_value = 2130903058;


}
