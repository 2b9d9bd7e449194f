package prinonix.helper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.GalleryServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class JSONParserTest {

    @Test
    public void getSendsTheParamsInTheQuery() throws Exception {
        List<GalleryServer.Item> top = GalleryServer.start().list(3);
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("type", "list"),
                new BasicNameValuePair("cate", "3"), new BasicNameValuePair("size", "2"),
                new BasicNameValuePair("page", "2"));

        JSONArray page = new JSONArray(new JSONParser().makeHttpRequest("http://gallery-api.example/", "GET", params));

        assertEquals(2, page.length());
        assertEquals(top.get(2).id, page.getJSONObject(0).getString("id"));
        assertEquals(top.get(3).id, page.getJSONObject(1).getString("id"));
    }

    @Test
    public void aServerThatIsDownGivesAnEmptyString() {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("type", "list"));

        assertEquals("", new JSONParser().makeHttpRequest("http://localhost:1/", "GET", params));
    }
}
