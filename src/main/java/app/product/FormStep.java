/*
 * Contract for a pager step: checked with isValid before submit is called.
 */
package app.product;

public interface FormStep {
    boolean isValid();
    void submit();
}
