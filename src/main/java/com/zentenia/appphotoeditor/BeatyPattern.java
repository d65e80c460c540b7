/*
 * Describes a makeup preset as integer indices for each feature (lips, eyelash shape, eye shadow,
 * brows, hair, blush) plus a skin alpha. getBeatyByName maps pattern ids 1 to 20 to fixed
 * combinations of these. Any other id, including BEATY_PATTERN_NONE (0), gets a default pattern
 * with every index at 0 and skinAlpha at 1. Each call returns a new object, and all fields are
 * public and mutable, so a caller may change a returned preset without affecting later calls. What
 * each index selects is not defined in this class.
 */
package com.zentenia.appphotoeditor;

public class BeatyPattern {

    /**
     * Ids accepted by getBeatyByName run consecutively from 0 to 20; every id except NONE has its
     * own branch there.
     */
    public static final int BEATY_PATTERN_NONE = 0;
    public static final int BEATY_PATTERN_EASY = 1;
    public static final int BEATY_PATTERN_NIGHT = 2;
    public static final int BEATY_PATTERN_SPRING = 3;
    public static final int BEATY_PATTERN_AUTUMN = 4;
    public static final int BEATY_PATTERN_BLESK = 5;
    public static final int BEATY_PATTERN_COLOR = 6;
    public static final int BEATY_PATTERN_GLAMUR = 7;
    public static final int BEATY_PATTERN_STAR = 8;
    public static final int BEATY_PATTERN_NEZHNOST = 9;
    public static final int BEATY_PATTERN_FLOWER = 10;
    public static final int BEATY_PATTERN_GLOW = 11;
    public static final int BEATY_PATTERN_FRIK = 12;
    public static final int BEATY_PATTERN_EPOTAZH = 13;
    public static final int BEATY_PATTERN_14 = 14;
    public static final int BEATY_PATTERN_15 = 15;
    public static final int BEATY_PATTERN_16 = 16;
    public static final int BEATY_PATTERN_17 = 17;
    public static final int BEATY_PATTERN_18 = 18;
    public static final int BEATY_PATTERN_19 = 19;
    public static final int BEATY_PATTERN_20 = 20;

    /**
     * A feature keeps 0 when a preset does not set it. For example, GLOW sets neither eyeShadow
     * nor blush, so both stay 0.
     */
    public int lips = 0;
    public int eyelashesShape = 0;
    /**
     * No preset in getBeatyByName sets eyeLashesColor or eye, so both are always 0 on the objects
     * it returns.
     */
    public int eyeLashesColor = 0;
    public int eyeBrows = 0;
    public int eyeShadow = 0;
    public int hair = 0;
    public int eye = 0;
    public int blush = 0;
    /**
     * Presets use only two values, 1 and 255; the constructor default is 1, not 0.
     */
    public int skinAlpha; // 0 - 255;
    /**
     * getBeatyByName leaves both position and number at -1.
     */
    public int position = -1;
    public int number = -1;

    /**
     * These arrays start null; neither the constructor nor any preset fills them.
     */
    public float[] facePosition;
    public float[] hairPosition;
    public float[] effectPosition;
    public float[] blushPosition;

    /**
     * Because of this default, both a bare instance and the fallback pattern of getBeatyByName
     * carry skinAlpha 1.
     */
    public BeatyPattern() {
        skinAlpha = 1; // Max 255
    }

    /**
     * Walks an if/else chain on the id. Each branch builds a fresh pattern and sets only the
     * features it lists. For example, BEATY_PATTERN_NIGHT yields lips 2, eyelashesShape 1,
     * eyeShadow 2, blush 11, hair 37 and skinAlpha 1, with eyeBrows left at 0.
     */
    public static BeatyPattern getBeatyByName(int patternId) {
        if (patternId == BEATY_PATTERN_EASY) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 14;
            beatyPattern.eyelashesShape = 5;
            beatyPattern.eyeShadow = 9;
            beatyPattern.blush = 5;
            beatyPattern.hair = 2;
            // This assignment repeats the constructor default, so removing it would not change the
            // result.
            beatyPattern.skinAlpha = 1;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_NIGHT) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 2;
            beatyPattern.eyelashesShape = 1;
            beatyPattern.eyeShadow = 2;
            beatyPattern.blush = 11;
            beatyPattern.hair = 37;
            beatyPattern.skinAlpha = 1;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_SPRING) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 9;
            beatyPattern.eyelashesShape = 8;
            beatyPattern.eyeShadow = 14;
            beatyPattern.blush = 13;
            beatyPattern.hair = 24;
            beatyPattern.skinAlpha = 1;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_AUTUMN) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 36;
            beatyPattern.eyelashesShape = 4;
            beatyPattern.eyeShadow = 13;
            beatyPattern.blush = 3;
            beatyPattern.hair = 8;
            beatyPattern.skinAlpha = 1;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_BLESK) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 18;
            beatyPattern.eyelashesShape = 3;
            beatyPattern.eyeShadow = 7;
            beatyPattern.blush = 20;
            beatyPattern.hair = 18;
            beatyPattern.skinAlpha = 1;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_COLOR) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 17;
            beatyPattern.eyelashesShape = 4;
            beatyPattern.eyeShadow = 10;
            beatyPattern.blush = 17;
            beatyPattern.hair = 36;
            beatyPattern.skinAlpha = 1;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_GLAMUR) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 11;
            beatyPattern.eyelashesShape = 1;
            beatyPattern.eyeShadow = 15;
            beatyPattern.blush = 3;
            beatyPattern.eyeBrows = 4;
            beatyPattern.skinAlpha = 255;
            beatyPattern.hair = 7;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_STAR) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 28;
            beatyPattern.eyelashesShape = 15;
            beatyPattern.eyeShadow = 8;
            beatyPattern.blush = 3;
            beatyPattern.skinAlpha = 1;
            beatyPattern.hair = 35;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_NEZHNOST) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 7;
            beatyPattern.eyelashesShape = 8;
            beatyPattern.eyeShadow = 11;
            beatyPattern.blush = 7;
            beatyPattern.skinAlpha = 1;
            beatyPattern.hair = 34;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_FLOWER) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 4;
            beatyPattern.eyelashesShape = 1;
            beatyPattern.eyeShadow = 6;
            beatyPattern.blush = 18;
            beatyPattern.skinAlpha = 1;
            beatyPattern.hair = 39;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_GLOW) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 35;
            beatyPattern.eyelashesShape = 1;
            beatyPattern.eyeBrows = 5;
            beatyPattern.skinAlpha = 255;
            beatyPattern.hair = 22;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_FRIK) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 50;
            beatyPattern.eyelashesShape = 7;
            beatyPattern.eyeBrows = 25;
            beatyPattern.skinAlpha = 255;
            beatyPattern.blush = 13;
            beatyPattern.hair = 14;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_EPOTAZH) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.lips = 52;
            beatyPattern.eyelashesShape = 1;
            beatyPattern.eyeBrows = 20;
            beatyPattern.skinAlpha = 255;
            beatyPattern.blush = 10;
            beatyPattern.hair = 15;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_14) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.hair = 29;
            beatyPattern.eyeBrows = 7;
            beatyPattern.eyeShadow = 13;
            beatyPattern.eyelashesShape = 4;
            beatyPattern.lips = 7;
            beatyPattern.blush = 1;
            beatyPattern.skinAlpha = 1;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_15) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.hair = 17;
            beatyPattern.eyeBrows = 14;
            beatyPattern.skinAlpha = 255;
            beatyPattern.eyeShadow = 10;
            beatyPattern.eyelashesShape = 8;
            beatyPattern.lips = 14;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_16) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.hair = 32;
            beatyPattern.eyeBrows = 13;
            beatyPattern.skinAlpha = 255;
            beatyPattern.eyeShadow = 9;
            beatyPattern.eyelashesShape = 13;
            beatyPattern.lips = 35;
            beatyPattern.blush = 3;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_17) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.hair = 31;
            beatyPattern.eyeBrows = 6;
            beatyPattern.skinAlpha = 255;
            beatyPattern.eyeShadow = 15;
            beatyPattern.eyelashesShape = 10;
            beatyPattern.lips = 20;
            beatyPattern.blush = 7;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_18) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.hair = 25;
            beatyPattern.eyeBrows = 18;
            beatyPattern.skinAlpha = 255;
            beatyPattern.eyeShadow = 16;
            beatyPattern.eyelashesShape = 2;
            beatyPattern.lips = 17;
            beatyPattern.blush = 10;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_19) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.hair = 21;
            beatyPattern.eyeBrows = 14;
            beatyPattern.skinAlpha = 255;
            beatyPattern.eyeShadow = 8;
            beatyPattern.eyelashesShape = 1;
            beatyPattern.lips = 4;
            beatyPattern.blush = 11;
            return beatyPattern;
        } else if (patternId == BEATY_PATTERN_20) {
            BeatyPattern beatyPattern = new BeatyPattern();
            beatyPattern.hair = 33;
            beatyPattern.eyeBrows = 15;
            beatyPattern.skinAlpha = 255;
            beatyPattern.eyeShadow = 2;
            beatyPattern.eyelashesShape = 9;
            beatyPattern.lips = 1;
            return beatyPattern;
        }
        // Fallback for NONE and for any unknown id such as -1 or 21. It returns all indices 0 and
        // skinAlpha 1 and never null, so callers need no null check.
        return new BeatyPattern();
    }
}
