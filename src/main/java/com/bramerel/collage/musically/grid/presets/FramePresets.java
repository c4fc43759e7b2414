/*
 * Builds a fixed, index-addressed table of frame presets, each a FrameSpec holding two float
 * values and three drawable resource ids. The table is filled once, inside a static initializer
 * that the JVM runs the first time the class is initialized, so any code reading frames sees all
 * 59 slots already set. Callers pick a preset by its position in the array. Every entry passes
 * 0.0F for both floats, so the entries differ only in the drawables they name. Index 0 pairs the
 * first frame drawable with a separate no-pattern drawable in its third slot, while from index 1
 * onward each entry repeats one numbered drawable in all three slots.
 */
package com.bramerel.collage.musically.grid.presets;

import collage.sunset.photo.frames.R;
import com.bramerel.collage.musically.grid.framelibrary.FrameSpec;

/**
 * Holds only static data and has no instance state or methods, so it is used through
 * FramePresets.frames without creating an object.
 */
public class FramePresets {

    /**
     * The length 59 must equal the highest index assigned below plus one. Adding frames[59]
     * without raising it throws ArrayIndexOutOfBoundsException during class initialization, which
     * Java reports as ExceptionInInitializerError on first use of the class. Raising it without
     * assigning the new slot leaves that slot null. The final modifier fixes only the array
     * reference, so any code can still overwrite individual slots, and such a write is seen by
     * every reader because the array is shared.
     */
    public static final FrameSpec[] frames =new FrameSpec[59];

    static {

        // Slot 0 is the only entry whose third drawable differs from its first two: it uses
        // no_pattern_frame there, while its first two ids point at frame 01. The two leading
        // floats are 0.0F here and in every entry below.
        frames[0] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_01,R.drawable.frame_sunset_photo_frames_01, R.drawable.no_pattern_frame);
        // From here on each slot n names drawable frame_sunset_photo_frames_ followed by n written
        // with two digits, in all three id positions; for example, slot 1 uses _01 and slot 9 uses
        // _09. Slot 1 shares its first two ids and both floats with slot 0, so those two presets
        // differ only in the third drawable.
        frames[1] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_01,R.drawable.frame_sunset_photo_frames_01,R.drawable.frame_sunset_photo_frames_01);
        // Entries 2 through 58 follow the same pattern with no exceptions, so an index maps to its
        // drawable name by padding it to two digits, and a drawable suffix maps back to its index
        // the same way.
        frames[2] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_02,R.drawable.frame_sunset_photo_frames_02,R.drawable.frame_sunset_photo_frames_02);
        frames[3] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_03,R.drawable.frame_sunset_photo_frames_03,R.drawable.frame_sunset_photo_frames_03);
        frames[4] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_04,R.drawable.frame_sunset_photo_frames_04,R.drawable.frame_sunset_photo_frames_04);
        frames[5] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_05,R.drawable.frame_sunset_photo_frames_05,R.drawable.frame_sunset_photo_frames_05);
        frames[6] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_06,R.drawable.frame_sunset_photo_frames_06,R.drawable.frame_sunset_photo_frames_06);
        frames[7] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_07,R.drawable.frame_sunset_photo_frames_07,R.drawable.frame_sunset_photo_frames_07);
        frames[8] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_08,R.drawable.frame_sunset_photo_frames_08,R.drawable.frame_sunset_photo_frames_08);
        frames[9] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_09,R.drawable.frame_sunset_photo_frames_09,R.drawable.frame_sunset_photo_frames_09);
        // At slot 10 the numbering reaches two real digits, so from here to the end the index and
        // the suffix read the same, with no leading zero.
        frames[10] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_10,R.drawable.frame_sunset_photo_frames_10,R.drawable.frame_sunset_photo_frames_10);
        frames[11] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_11,R.drawable.frame_sunset_photo_frames_11,R.drawable.frame_sunset_photo_frames_11);
        frames[12] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_12,R.drawable.frame_sunset_photo_frames_12,R.drawable.frame_sunset_photo_frames_12);
        frames[13] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_13,R.drawable.frame_sunset_photo_frames_13,R.drawable.frame_sunset_photo_frames_13);
        frames[14] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_14,R.drawable.frame_sunset_photo_frames_14,R.drawable.frame_sunset_photo_frames_14);
        frames[15] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_15,R.drawable.frame_sunset_photo_frames_15,R.drawable.frame_sunset_photo_frames_15);
        frames[16] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_16,R.drawable.frame_sunset_photo_frames_16,R.drawable.frame_sunset_photo_frames_16);
        frames[17] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_17,R.drawable.frame_sunset_photo_frames_17,R.drawable.frame_sunset_photo_frames_17);
        frames[18] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_18,R.drawable.frame_sunset_photo_frames_18,R.drawable.frame_sunset_photo_frames_18);
        frames[19] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_19,R.drawable.frame_sunset_photo_frames_19,R.drawable.frame_sunset_photo_frames_19);
        frames[20] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_20,R.drawable.frame_sunset_photo_frames_20,R.drawable.frame_sunset_photo_frames_20);
        frames[21] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_21,R.drawable.frame_sunset_photo_frames_21,R.drawable.frame_sunset_photo_frames_21);
        frames[22] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_22,R.drawable.frame_sunset_photo_frames_22,R.drawable.frame_sunset_photo_frames_22);
        frames[23] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_23,R.drawable.frame_sunset_photo_frames_23,R.drawable.frame_sunset_photo_frames_23);
        frames[24] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_24,R.drawable.frame_sunset_photo_frames_24,R.drawable.frame_sunset_photo_frames_24);
        frames[25] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_25,R.drawable.frame_sunset_photo_frames_25,R.drawable.frame_sunset_photo_frames_25);
        frames[26] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_26,R.drawable.frame_sunset_photo_frames_26,R.drawable.frame_sunset_photo_frames_26);
        frames[27] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_27,R.drawable.frame_sunset_photo_frames_27,R.drawable.frame_sunset_photo_frames_27);
        frames[28] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_28,R.drawable.frame_sunset_photo_frames_28,R.drawable.frame_sunset_photo_frames_28);
        frames[29] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_29,R.drawable.frame_sunset_photo_frames_29,R.drawable.frame_sunset_photo_frames_29);
        frames[30] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_30,R.drawable.frame_sunset_photo_frames_30,R.drawable.frame_sunset_photo_frames_30);
        frames[31] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_31,R.drawable.frame_sunset_photo_frames_31,R.drawable.frame_sunset_photo_frames_31);
        frames[32] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_32,R.drawable.frame_sunset_photo_frames_32,R.drawable.frame_sunset_photo_frames_32);
        frames[33] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_33,R.drawable.frame_sunset_photo_frames_33,R.drawable.frame_sunset_photo_frames_33);
        frames[34] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_34,R.drawable.frame_sunset_photo_frames_34,R.drawable.frame_sunset_photo_frames_34);
        frames[35] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_35,R.drawable.frame_sunset_photo_frames_35,R.drawable.frame_sunset_photo_frames_35);
        frames[36] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_36,R.drawable.frame_sunset_photo_frames_36,R.drawable.frame_sunset_photo_frames_36);
        frames[37] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_37,R.drawable.frame_sunset_photo_frames_37,R.drawable.frame_sunset_photo_frames_37);
        frames[38] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_38,R.drawable.frame_sunset_photo_frames_38,R.drawable.frame_sunset_photo_frames_38);
        frames[39] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_39,R.drawable.frame_sunset_photo_frames_39,R.drawable.frame_sunset_photo_frames_39);
        frames[40] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_40,R.drawable.frame_sunset_photo_frames_40,R.drawable.frame_sunset_photo_frames_40);
        frames[41] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_41,R.drawable.frame_sunset_photo_frames_41,R.drawable.frame_sunset_photo_frames_41);
        frames[42] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_42,R.drawable.frame_sunset_photo_frames_42,R.drawable.frame_sunset_photo_frames_42);
        frames[43] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_43,R.drawable.frame_sunset_photo_frames_43,R.drawable.frame_sunset_photo_frames_43);
        frames[44] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_44,R.drawable.frame_sunset_photo_frames_44,R.drawable.frame_sunset_photo_frames_44);
        frames[45] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_45,R.drawable.frame_sunset_photo_frames_45,R.drawable.frame_sunset_photo_frames_45);
        frames[46] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_46,R.drawable.frame_sunset_photo_frames_46,R.drawable.frame_sunset_photo_frames_46);
        frames[47] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_47,R.drawable.frame_sunset_photo_frames_47,R.drawable.frame_sunset_photo_frames_47);
        frames[48] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_48,R.drawable.frame_sunset_photo_frames_48,R.drawable.frame_sunset_photo_frames_48);
        frames[49] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_49,R.drawable.frame_sunset_photo_frames_49,R.drawable.frame_sunset_photo_frames_49);
        frames[50] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_50,R.drawable.frame_sunset_photo_frames_50,R.drawable.frame_sunset_photo_frames_50);
        frames[51] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_51,R.drawable.frame_sunset_photo_frames_51,R.drawable.frame_sunset_photo_frames_51);
        frames[52] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_52,R.drawable.frame_sunset_photo_frames_52,R.drawable.frame_sunset_photo_frames_52);
        frames[53] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_53,R.drawable.frame_sunset_photo_frames_53,R.drawable.frame_sunset_photo_frames_53);
        frames[54] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_54,R.drawable.frame_sunset_photo_frames_54,R.drawable.frame_sunset_photo_frames_54);
        frames[55] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_55,R.drawable.frame_sunset_photo_frames_55,R.drawable.frame_sunset_photo_frames_55);
        frames[56] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_56,R.drawable.frame_sunset_photo_frames_56,R.drawable.frame_sunset_photo_frames_56);
        frames[57] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_57,R.drawable.frame_sunset_photo_frames_57,R.drawable.frame_sunset_photo_frames_57);
        // This is the last assignment, index 58 with suffix _58, and 58 + 1 = 59 matches the array
        // length declared above, so every slot in the table is non-null once this block finishes.
        // Each id here refers to a constant in the imported R class, so renaming or removing one
        // of these drawables makes this file fail to compile rather than fail at run time.
        frames[58] =new FrameSpec(0.0F,0.0F,R.drawable.frame_sunset_photo_frames_58,R.drawable.frame_sunset_photo_frames_58,R.drawable.frame_sunset_photo_frames_58);

    }

}
