package app.navigation;

/** Moves between the app's screens for the views of a NavigationOwner. */
public interface Navigator {
    /** Opens one price request with its replies and offers (MainActivity.openAskPriceDetail). */
    void openAskPriceDetail(int askPriceId);

    /** Opens one ticket's thread (MainActivity.openTicketDetail). */
    void openTicketDetail(int ticketId);
}
