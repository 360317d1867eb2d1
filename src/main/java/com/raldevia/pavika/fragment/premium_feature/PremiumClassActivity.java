/*
 * Lists the classes of the signed-in user's organization in a two-column grid. onCreate reads the
 * SOURCE extra and then calls fetchClasses, which posts the stored organization id with a bearer
 * token through the shared Volley queue. The response listener turns each record into a
 * DepartmentModel tagged with that SOURCE and hands the list to PremiumClassAdapter. Both
 * listeners dismiss the loading dialog if it is still showing.
 */
package com.raldevia.pavika.fragment.premium_feature;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.PremiumClassAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.DepartmentModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumClassActivity extends AppCompatActivity {

    RecyclerView classesRecycler;
    PrefManager prefManager;
    String SOURCE="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_class);
        prefManager = new PrefManager(this);

        findViewById(R.id.backBtn).setOnClickListener(v->finish());

        classesRecycler = findViewById(R.id.classesRecycler);

        // Must be read before fetchClasses, since the response listener copies this value into
        // each model; PremiumFragment sends "ATTENDANCE". getStringExtra returns null when the
        // extra is absent, replacing the empty default.
        SOURCE = getIntent().getStringExtra("SOURCE");

        fetchClasses();

    }


    private void fetchClasses() {

        DialogLoading dialogLoading = new DialogLoading(PremiumClassActivity.this);
        dialogLoading.show();
        // The dialog is created per call and captured by both listeners, which close it when the
        // request ends.
        dialogLoading.setDialogCancelable(true);

        RequestQueue rq = AppRequestQueue.get(PremiumClassActivity.this);
        StringRequest sq = new StringRequest(Request.Method.POST,
                UrlEndPoints.ORGANIZATION_CLASS_URL, response -> {

            Log.d("RESPONSE_DEBUG_PREM",response);
            try {
                JSONObject jsonObject = new JSONObject(response);

                // A false success flag shows a generic toast; a missing success, data or record
                // key throws JSONException and lands in the catch.
                if(jsonObject.getBoolean("success")){

                    JSONArray recordArray = jsonObject.getJSONObject("data").getJSONArray("record");

                    // This branch dismisses the dialog itself because the early return skips the
                    // shared dismissal after the try block.
                    if(recordArray.length() == 0){
                        Toast.makeText(PremiumClassActivity.this,"No data found",Toast.LENGTH_SHORT).show();
                        if(dialogLoading.isShowing()){
                            dialogLoading.dismiss();
                        }
                        return;
                    }

                    List<DepartmentModel> departmentModelList = new ArrayList<>();

                    for(int i=0;i<recordArray.length();i++){
                        JSONObject recordObj = recordArray.getJSONObject(i);

                        // Arguments follow the constructor order id, name, an empty string,
                        // SOURCE, organization_id, code, secret_code; a JSON null secret_code
                        // becomes a Java null, while any other missing key aborts the whole list.
                        departmentModelList.add(new DepartmentModel(
                                recordObj.getInt("id"),
                                recordObj.getString("name"),
                                "",
                                SOURCE,
                                recordObj.getInt("organization_id"),
                                recordObj.getString("code"),
                                recordObj.isNull("secret_code") ? null : recordObj.getString("secret_code")
                        ));
                    }

                    // The layout manager and adapter are set only when at least one record
                    // arrived, so an empty or refused response leaves the grid without an adapter.
                    classesRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    classesRecycler.setAdapter(new PremiumClassAdapter(PremiumClassActivity.this, departmentModelList));

                }else{
                    Toast.makeText(PremiumClassActivity.this,"Something went wrong!!!",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A parse failure is reported like a refused request, and the dialog dismissal
                // below still runs.
                Log.d("PARSE_DEBUG_PREM",e.toString());
                Toast.makeText(PremiumClassActivity.this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
            }

            if(dialogLoading.isShowing()){
                dialogLoading.dismiss();
            }

        }, error -> {
            // Network and HTTP errors are only logged; the user sees no toast on this path.
            Log.d("ERROR_DEBUG_PREM",error.toString());
            if(dialogLoading.isShowing()){
                dialogLoading.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Token and organization id are read from PrefManager when Volley builds the
                // request, not when fetchClasses runs.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Concatenating with an empty string turns the id into text, since the params map
                // holds only strings.
                map.put("organization_id", "" + prefManager.getUserOrganizationId());
                return map;
            }
        };

        rq.add(sq);
    }
}
