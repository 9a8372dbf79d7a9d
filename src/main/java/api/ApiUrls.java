package api;

/**
 * Server endpoints, each relative to the server address in R.string.server_url.
 */
public class ApiUrls {
    /**
     * Product detail, posted to by app.product2.Product.fetchProduct.
     */
    public static final String url = "product/detail";
    /** Provinces (Province.load). */
    public static final String provinces = "location/provinces";
    /** Cities of a province, by province_id (City.load). */
    public static final String cities = "location/cities";
    /** Shops by name, city_id and province_id (AppConfig.search). */
    public static final String searchCompany = "company/search";
    /** One shop's settings, by id (AppConfig.select). */
    public static final String selectCompany = "company/select";
    /** Login by username and password: the user with a new token (AddressRepository.login). */
    public static final String login = "user/login";
    /** Ends the token's session (AddressRepository.logout). */
    public static final String logout = "user/logout";
    /** The logged-in user's record (AddressRepository.refresh). */
    public static final String refresh = "user/refresh";
    /** A new user from the register form (AddressRepository.register). */
    public static final String register = "user/register";
    /** Whether the one of email, mobile or username sent is free (AddressRepository.checkEmail...). */
    public static final String checkUser = "user/check";
    /** Mobile activation by mobile and code (AddressRepository.activate). */
    public static final String activate = "user/activate";
    /** A recovery code for a username or mobile (AddressRepository.requestRecovery). */
    public static final String recovery = "user/recovery";
    /** A new password by user_id and recovery code (AddressRepository.resetPassword). */
    public static final String resetPassword = "user/reset-password";
    /** The logged-in user's new password (AddressRepository.changePassword). */
    public static final String changePassword = "user/change-password";
    /** The register form's fields (FormField.load). */
    public static final String registerFields = "register/fields";
    /** Occupations for the register form (Occupation.load). */
    public static final String occupations = "register/occupations";
}
