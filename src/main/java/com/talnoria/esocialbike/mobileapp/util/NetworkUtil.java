package com.talnoria.esocialbike.mobileapp.util;

/**
 * Reading of the answers that the REST helpers hand back.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * The REST helpers hand back a failed request as its HTTP status code instead of a body.
     *
     * @return true when the response is an HTTP error status code (400 to 599)
     */
    public static boolean checkIsErrorResponse(String response) {
        if (!response.matches("\\d{3}")) {
            return false;
        }
        int status = Integer.parseInt(response);
        return status >= 400 && status <= 599;
    }
}
