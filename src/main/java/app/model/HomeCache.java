/*
 * A static flag, false until set, shared by the whole process.
 */
package app.model;

/**
 * Whether the home data of the current shop is loaded; MainActivity clears it when the shop
 * changes.
 */
public class HomeCache {
    public static boolean loaded;
}
