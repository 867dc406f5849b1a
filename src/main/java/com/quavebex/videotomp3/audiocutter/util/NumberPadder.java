package com.quavebex.videotomp3.audiocutter.util;

public final class NumberPadder {

    /**
     * Appends the prefix, then j left-padded with zeros to at least n digits. For example, n=3 and
     * j=7 give "007", j=42 gives "042", and j=1234 is appended whole. With n of 1 or less, no
     * zeros are added.
     */
    public static void appendPadded(StringBuilder sb, String prefix, int n, long j) {
        sb.append(prefix);
        if (n > 1) {
            int i = n - 1;
            long j2 = j;
            // count the digits of j beyond the first, to know how many zeros to prepend
            while (true) {
                if (j2 <= 9) {
                    break;
                }
                if (i <= 0) {
                    break;
                }
                j2 /= 10;
                i--;
            }
            // i now equals n minus the digit count of j, clamped at 0.
            for (int i3 = 0; i3 < i; i3++) {
                sb.append('0');
            }
        }
        sb.append(j);
    }
}
