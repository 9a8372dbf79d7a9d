/*
 * A static flag, false until set, shared by the whole process.
 */
package app.model;

/**
 * Whether the drawer menu of the current shop is loaded; MainActivity clears it when the shop
 * changes.
 */
public class MenuCache {
    public static boolean loaded;
}
