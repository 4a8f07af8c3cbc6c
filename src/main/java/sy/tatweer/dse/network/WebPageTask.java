/*
 * Downloads a web page on a background thread, keeps only the lines holding the
 * "midata.regionIndices" script assignment, and parses that JavaScript array on the main thread.
 * The parsed array becomes Europe, America and Arab index lists. WebPageTaskListener receives
 * either the result or a parse failure.
 */
package sy.tatweer.dse.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sy.tatweer.dse.models.InternationalIndex;
import sy.tatweer.dse.models.InternationalIndicesResponse;

public class WebPageTask extends AsyncTask<String, Void, String> {
    /**
     * Must be set with setMListener before execute, because onPostExecute calls it
     * unconditionally.
     */
    private WebPageTaskListener mListener;

    public void setMListener(WebPageTaskListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected String doInBackground(String... url) {
        StringBuilder response = new StringBuilder();
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) (new URL(url[0])).openConnection();
            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            // Matching lines are joined with no separator, so the parse below expects exactly one
            // such line.
            while ((inputLine = reader.readLine()) != null)
                if (inputLine.contains("midata.regionIndices"))
                    response.append(inputLine);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return response.toString();
    }

    @Override
    protected void onPostExecute(String stringResponse) {
        // Removes the assignment prefix, which must match exactly including the spaces, and every
        // semicolon, leaving only the array literal.
        stringResponse = stringResponse.replace(" midata.regionIndices = ", "");
        stringResponse = stringResponse.replace(";", "");
        try {
            InternationalIndicesResponse indicesResponse = new InternationalIndicesResponse();
            JSONArray response = new JSONArray(stringResponse);
            // Entries 0 and 1 are skipped. Entries 2, 3 and 4 fill the Europe, America and Arab
            // lists; any later entry is parsed but discarded by the switch. A shorter array leaves
            // the missing regions unset.
            for (int i = 2; i < response.length(); i++) {
                ArrayList<InternationalIndex> indices = new ArrayList<>();
                JSONObject jsonObject1 = response.getJSONObject(i);
                JSONArray jsonArray = jsonObject1.getJSONArray("indices");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    InternationalIndex internationalIndex = new InternationalIndex();
                    // Every field is read with getString, so one missing key throws JSONException
                    // and aborts the whole parse, not just that index.
                    internationalIndex.setChange(jsonObject.getString("change"));
                    internationalIndex.setChangePercentage(jsonObject.getString("changePercentage"));
                    internationalIndex.setName(jsonObject.getString("name"));
                    internationalIndex.setCountry(jsonObject.getString("country"));
                    internationalIndex.setStatus(jsonObject.getString("status"));
                    internationalIndex.setValue(jsonObject.getString("value"));
                    indices.add(internationalIndex);
                }
                switch (i) {
                    case 2:
                        indicesResponse.setmEuropeIndices(indices);
                        break;
                    case 3:
                        indicesResponse.setmAmericaIndices(indices);
                        break;
                    case 4:
                        indicesResponse.setmArabIndices(indices);
                        break;
                }
            }
            mListener.onPostExecute(indicesResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            mListener.onParseException();
        }
    }

    public interface WebPageTaskListener {
        void onPostExecute(InternationalIndicesResponse response);

        void onParseException();
    }
}
