/*
 * A static flag, false until set, shared by the whole process.
 */
package app.model;

/**
 * Whether the current shop's settings are loaded; MainActivity clears it when the shop
 * changes.
 */
public class CompanyCache {
    public static boolean loaded;
}
