package app.resolve;

/**
 * Resolves objects through a producer.
 */
public interface Resolver {
  /**
   * Resolve an instance from the provided producer.
   */
  <T> T resolve(Producer<T> producer);

  /**
   * The type parameter ties the produced object's type to the type that resolve returns.
   */
  interface Producer<T> {
    /** Produce the object. */
    T produce();
  }
}
