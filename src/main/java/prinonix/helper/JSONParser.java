package prinonix.helper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * Fetches the text of an API response.
 */
public class JSONParser {

    /**
     * Sends the params in the query for "GET" and as a form body for "POST".
     *
     * @return the response body, or an empty string when the request fails
     */
    public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            HttpUriRequest request;
            if (method.equals("POST")) {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                request = httpPost;
            } else {
                request = new HttpGet(url + "?" + URLEncodedUtils.format(params, "utf-8"));
            }
            HttpResponse response = new DefaultHttpClient().execute(request);
            return EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
