package entry;

/** Finding entries of a data set by their values. */
public interface EntryLookup {

    /** The axis along which an entry is looked up. */
    interface Axis {
    }
}
