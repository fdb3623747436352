// Stand-in for the Facebook SDK's GraphResponse: the app id is hidden and no Facebook service is
// reachable here, so a response carries nothing; it is only handed to the request's callback.
package com.facebook;

/**
 * The response of a {@link GraphRequest}.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
