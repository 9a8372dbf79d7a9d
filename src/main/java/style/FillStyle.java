package style;

/** How the area under a data set is filled. */
public interface FillStyle {
}
