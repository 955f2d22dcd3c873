/*
 * Converts between lists of pattern cells and strings of the letters A to I, one letter per cell
 * in drawing order, reading MAP as a row-major 3x3 grid.
 */
package com.garsadex.sdk.nativeauth;

import java.util.ArrayList;
import java.util.List;

public class LockPatternUtils
{
    public static final char[][] MAP = { { 'A', 'B', 'C' }, { 'D', 'E', 'F' }, { 'G', 'H', 'I' } };
    
    public static String patternToString(List<LockPatternView.Cell> pattern)
    {
        final int patternSize = pattern.size();
        
        StringBuilder res = new StringBuilder(9);
        for (int i = 0; i < patternSize; i++)
        {
            LockPatternView.Cell cell = pattern.get(i);
            res.append(MAP[cell.getRow()][cell.getColumn()]);
        }
        return res.toString();
    }

    public static List<LockPatternView.Cell> stringToPattern(String string)
    {
        List<LockPatternView.Cell> bytes = new ArrayList<LockPatternView.Cell>(9);
        for (int i = 0; i < string.length(); i++)
        {
            // The index is the letter minus 'A'. 'F' gives 5, which is row 1, column 2. 'J' gives
            // row 3 and '@' gives column -1, so both return null. An empty string gives an empty
            // list.
            int row = (string.charAt(i) - 'A') / 3;
            int col = (string.charAt(i) - 'A') % 3;
            if (row < 0 || row > 2 || col < 0 || col > 2)
            {
                return null;
            }
            bytes.add(LockPatternView.Cell.of(row, col));
        }
        return bytes;
    }

}
