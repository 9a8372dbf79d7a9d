package app.product2;

/**
 * Common base of the models parsed from server replies (Product, UploadedFile).
 */
public class BaseModel {
}
