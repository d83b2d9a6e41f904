/*
 * Declares one operation that turns a HexUtil into an ApiResult.
 */
package app.client;

import api.ApiResult;

public interface ClientProvider {
    ApiResult createClient(HexUtil hexUtil);
}
