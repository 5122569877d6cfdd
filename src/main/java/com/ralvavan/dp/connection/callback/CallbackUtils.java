package com.ralvavan.dp.connection.callback;

/**
 * Utilities for callback.
 */
public class CallbackUtils {

    /**
     * Get nested flags for the callback of a manager.<br/>
     * The nested flags are filled with information from the return flags of this manager.
     * @param nestedFlags Flags given to the manager that called this method.
     * @param mainFlags Flags given to the manager that has called the current nested manager.
     * @return The updated nested flags filled with the informations from the return flags.
     */
    public static int getNestedFlags(final int nestedFlags, final int mainFlags)
    {
        // Bit 0x1 takes precedence. Main 0x3 on nested 0x2 gives 0, not 0x802. Main 0x2 on nested
        // 0x2 gives 0x802.
        int updatedNestedFlags = nestedFlags;

        // Bit 0x1 in the main flags clears bit 0x2; otherwise bit 0x2 adds bit 0x800.
        if ((mainFlags & 1) == 1)
        {
            updatedNestedFlags &= ~2;
        }
        else if ((mainFlags & 2) == 2)
        {
            updatedNestedFlags |= 0x800;
        }

        return updatedNestedFlags;
    }

    /**
     * Get the nested flags for "more" call of a connection. The flags are filled with
     * the return flags of the main manager.
     * @param mainFlags The returned flags of the main manager.
     * @param nestedFlags The flags of the current nested manager.
     * @return The updated flags for the "more" call of the nested manager.
     */
    public static int getNestedMoreCallFlag(final int mainFlags, final int nestedFlags)
    {
        // Only bit 0x10000 is copied from mainFlags. For example, main 0x10001 with nested 0x4
        // gives 0x10004.
        int finalFlag = nestedFlags;

        //Add more call flag if necessary.
        if ((mainFlags & 0x10000) == 0x10000)
        {
            finalFlag |= 0x10000;
        }

        return finalFlag;
    }
}
