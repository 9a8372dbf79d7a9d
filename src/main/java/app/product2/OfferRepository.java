package app.product2;

/**
 * The user's notifications, offers and other per-user lists that several screens read from the
 * server.
 */
public class OfferRepository extends BaseModel {
}
