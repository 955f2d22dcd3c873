/*
 * Supplies connections by calling URL.openConnection and casting the result, so the given URL must
 * yield an HttpURLConnection.
 */
package com.garsadex.sdk.utils.net;

import com.garsadex.sdk.utils.http.DownloadRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class: UrlConnectionOpener
 * Description: openConnection
 */
public final class UrlConnectionOpener implements DownloadRequest.ConnectionOpener
{
    @Override
    public HttpURLConnection open(URL url) throws IOException
    {
        return (HttpURLConnection) url.openConnection();
    }
}
