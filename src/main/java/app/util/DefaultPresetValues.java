package app.util;

/**
 * Band layout of the two engines: ten DynamicsProcessing bands (levels -15..15) and five
 * Equalizer bands (levels -1500..1500).
 */
public class DefaultPresetValues {
    public static final int BAND_COUNT = 10;

    /** Upper edge in Hz of each ten-band DynamicsProcessing band. */
    public static final int[] CUTOFF_FREQUENCIES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    public static final String[] tenBandLabels = {"31", "62", "125", "250", "500", "1K", "2K", "4K", "8K", "16K"};

    public static final String[] fiveBandLabels = {"60", "230", "910", "3.6K", "14K"};

    /** Five-band levels shown when the stored levels don't fit the five-band panel. */
    public static final int[] defaultBands = {300, 0, 0, 0, 300};
}
