/*
 * Four side choices: all, left, right or none.
 */
package app.image;

public enum Side {
    all,
    left,
    right,
    none
}
