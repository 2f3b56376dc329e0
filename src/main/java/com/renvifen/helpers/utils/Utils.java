package com.renvifen.helpers.utils;

/**
 * Small lookups tied to the app's resources.
 */
public class Utils {

    /** Currency used when a position has no country. */
    private static final String DEFAULT_CURRENCY = "USD";

    /**
     * ISO 4217 currency per spinCountry position (R.array.country_names / R.array.CallingCode)
     * minus one: entry 0 belongs to position 1. Position 0 is the "Select your country" row.
     */
    private static final String[] CURRENCIES = {
            "EUR", "EUR", "DKK", "EUR", "EUR", "EUR", "EUR", "EUR", "EUR", "NOK",
            "PLN", "EUR", "RUB", "EUR", "SEK", "CHF", "GBP", "ARS", "BRL", "CAD",
            "CLP", "COP", "CRC", "CUP", "USD", "GTQ", "JMD", "MXN", "PEN", "USD",
            "VES", "EGP", "ETB", "GHS", "KES", "MAD", "NGN", "ZAR", "TZS", "CNY",
            "HKD", "MOP", "TWD", "JPY", "KRW", "IDR", "MYR", "PHP", "SGD", "THB",
            "VND", "BDT", "INR", "PKR", "ILS", "SAR", "TRY", "AED", "AUD", "NZD"
    };

    /**
     * Currency code of the country at the given spinCountry position, e.g. 41 (Hong Kong) gives
     * "HKD". Position 0 (placeholder) and positions outside the list give "USD".
     */
    public static String currCode(int position) {
        if (position < 1 || position > CURRENCIES.length) {
            return DEFAULT_CURRENCY;
        }
        return CURRENCIES[position - 1];
    }
}
