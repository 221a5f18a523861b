package com.weltaren;

public enum StageText {
    STAGE_1, STAGE_2, STAGE_3, STAGE_4;

    public static StageText fromOrdinal(int value) {
        // Throws ArrayIndexOutOfBoundsException for a value outside 0..3.
        return StageText.values()[value];
    }
    
    /**
     * Appends the ordinal to the constant's name.
     */
    @Override
    public String toString() {
        // For example, STAGE_2 prints as "STAGE_2 1".
        return name() + " " + ordinal();
    }
}
