package adapter;

/**
 * An upload of several files of one option; ProductOrderFragment keeps them by option id but
 * starts none yet.
 */
public class UploadTask {
}
