package api;

/**
 * Server endpoints, each relative to the server address in R.string.server_url.
 */
public class ApiUrls {
    /**
     * Product detail, posted to by app.product2.Product.fetchProduct.
     */
    public static final String url = "product/detail";

    /** The logged-in user's credit figures (AddressRepository.fetchCredit). */
    public static final String credit = "credit/info";
    /** A payment into the account through a bank (AddressRepository.charge). */
    public static final String creditCharge = "credit/charge";
    /** The user's account transactions (TransactionModule.fetch). */
    public static final String transactions = "transaction/list";
    /** The user's cheques and receipts by state (Check.fetchChecks). */
    public static final String checks = "check/list";
    /** Sends a cheque or a receipt with its image (Check.submit). */
    public static final String checkSubmit = "check/submit";
    /** The shop's bank gateways (app.product2.BankModule.loadBanks). */
    public static final String bankModules = "bank/modules";
    /** The shop's bank accounts (app.product2.BankRepository.loadBanks). */
    public static final String bankAccounts = "bank/accounts";
}
