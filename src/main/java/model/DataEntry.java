package model;

/** One entry of a data set as the data set stores it. */
public interface DataEntry {
}
