/*
 * Shows the signed-in user's profile from values stored in PrefManager and, when a teacher id or
 * class id is stored, fetches the user's organization by POST and fills its name, address, map
 * button, picture, teacher strip and gallery. onCreateView binds every view, picks which of the
 * two containers shows and wires the buttons. onResume refills the personal fields from
 * preferences each time the fragment resumes. showCollegeDetailsAPI runs the request behind a
 * loading dialog and writes the organization name and image URL back into preferences. The
 * fragment's fields are shared between these methods, so onResume depends on onCreateView having
 * bound them first, which the fragment lifecycle ensures.
 */
package com.raldevia.pavika.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.PhotoViewActivity;
import com.raldevia.pavika.activity.SplashActivity;
import com.raldevia.pavika.activity.login.LoginActivity;
import com.raldevia.pavika.adapter.GalleryAdapter;
import com.raldevia.pavika.adapter.TeacherAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.dialog.DialogProfile;
import com.raldevia.pavika.dialog.DialogSecretCode;
import com.raldevia.pavika.model.GalleryModel;
import com.raldevia.pavika.model.TeacherModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends Fragment{

    /**
     * Two alternative sections: userContainer holds the personal details and organizationContainer
     * the joined organization, and onCreateView decides which one stays visible.
     */
    LinearLayout userContainer,organizationContainer;
    PrefManager prefManager;

    /**
     * Bound once in onCreateView and written in onResume, so their text is refreshed on every
     * resume, not only on creation.
     */
    TextView latitude,longitude,addressTV,usernameTV,emailTV,mobileNoTV,boardTV,cityTV,userStateTV,pincodeTV;

    TextView studentNameTV,studentClassTV,studentAddressTV,userRelationTV,studentNumberTV,studentEmailTV;

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        prefManager = new PrefManager(requireContext());

        latitude = view.findViewById(R.id.latitude);
        longitude = view.findViewById(R.id.longitude);

        userContainer = view.findViewById(R.id.userContainer);
        organizationContainer = view.findViewById(R.id.organizationContainer);

        // User Details
        addressTV = view.findViewById(R.id.addressTV);
        usernameTV = view.findViewById(R.id.usernameTV);
        emailTV = view.findViewById(R.id.emailTV);
        mobileNoTV = view.findViewById(R.id.mobileNoTV);
        boardTV = view.findViewById(R.id.boardTV);
        cityTV = view.findViewById(R.id.cityTV);
        userStateTV = view.findViewById(R.id.userStateTV);
        pincodeTV = view.findViewById(R.id.pincodeTV);

        studentNameTV = view.findViewById(R.id.studentNameTV);
        studentClassTV = view.findViewById(R.id.studentClassTV);
        studentAddressTV = view.findViewById(R.id.studentAddressTV);
        userRelationTV = view.findViewById(R.id.userRelationTV);
        studentNumberTV = view.findViewById(R.id.studentNumberTV);
        studentEmailTV = view.findViewById(R.id.studentEmailTV);

        // A value of zero in either id is taken to mean the user has not joined in that role.
        int teacher_id = prefManager.getUserTeacherId();
        int student_id = prefManager.getUserOrganizationClassId();

        Log.d("dbvbdvxbz",student_id+" "+teacher_id);

        // Organization details are shown only once the user has joined as teacher or student
        if (teacher_id == 0 && student_id == 0)
        {
            organizationContainer.setVisibility(View.GONE);
        }else {
            userContainer.setVisibility(View.GONE);
            organizationContainer.setVisibility(View.VISIBLE);
            // The int id is turned into a string by concatenation because it is sent as a form
            // field.
            showCollegeDetailsAPI(prefManager.getUserOrganizationId()+"",view);
        }

        view.findViewById(R.id.secretBtn).setOnClickListener(view1 -> {
            DialogSecretCode dialogSecretCode = new DialogSecretCode(requireActivity());
            dialogSecretCode.show();
            // Cancelability is set after show, so the dialog can only be closed from its own
            // controls.
            dialogSecretCode.setDialogCancelable(false);
        });

        // Leaving removes only the organization-related keys, keeping the login token and personal
        // details, then restarts at SplashActivity and finishes this activity so Back cannot
        // return here.
        view.findViewById(R.id.leaveBtn).setOnClickListener(view1 -> {
            prefManager.removeKey("UserTeacherId");
            prefManager.removeKey("UserOrganizationId");
            prefManager.removeKey("UserOrganizationClassId");
            prefManager.removeKey("UserOrganizationClassName");
            prefManager.removeKey("UserOrganizationName");
            prefManager.removeKey("UserOrganizationImage");
            startActivity(new Intent(getContext(),SplashActivity.class));
            requireActivity().finish();
        });

        view.findViewById(R.id.copyBtn).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the stored coordinates as one line, for example "12.5 : 77.1", built from the
            // two stored strings with " : " between them.
            ClipData clip = ClipData.newPlainText("text", prefManager.getLatitude() +" : " + prefManager.getLongitude());
            // A missing clipboard service ends in an AssertionError instead of skipping the copy.
            if (clipboard == null) {
                throw new AssertionError();
            }
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "Copy!", Toast.LENGTH_SHORT).show();
        });

        view.findViewById(R.id.logoutBtn).setOnClickListener(v -> {
            // Logout wipes every preference, including the organization keys the leave button
            // removes one by one.
            prefManager.clearAllPreferences();
            startActivity(new Intent(getContext(),LoginActivity.class));
            requireActivity().finish();
        });

        // Both edit buttons open the same dialog; one sits in each container.
        view.findViewById(R.id.editBtn).setOnClickListener(view1 -> new DialogProfile(getActivity()).show());
        view.findViewById(R.id.editBtn2).setOnClickListener(view1 -> new DialogProfile(getActivity()).show());

        // The class row starts hidden and is shown only when a class name is stored; a null name
        // keeps it hidden, while an empty string would show an empty row.
        LinearLayout classContainer = view.findViewById(R.id.classContainer);
        classContainer.setVisibility(View.GONE);

        if (prefManager.getUserOrganizationClassName()!=null)
        {
            classContainer.setVisibility(View.VISIBLE);
            studentClassTV.setText(prefManager.getUserOrganizationClassName());
        }

        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();

        studentNameTV.setText(prefManager.getUsername());
        studentAddressTV.setText(prefManager.getFullAddress());

        // A nonzero teacher id means "Teacher"; every other case, including a user who joined
        // nothing, is labelled "Student".
        if (prefManager.getUserTeacherId() != 0) {
            userRelationTV.setText("Teacher");
        } else {
            userRelationTV.setText("Student");
        }
        studentNumberTV.setText(prefManager.getUserMobileNo());

        // An empty email hides the student email field and shows emailError, which is looked up in
        // the hosting activity's layout rather than in this fragment's view.
        if (Objects.equals(prefManager.getUserEmail(), "")) {
            studentEmailTV.setVisibility(View.GONE);
            requireActivity().findViewById(R.id.emailError).setVisibility(View.VISIBLE);
        } else {
            studentEmailTV.setText(prefManager.getUserEmail());
        }

        addressTV.setText(prefManager.getFullAddress());
        usernameTV.setText(prefManager.getUsername());

        if (!prefManager.getUserEmail().isEmpty())
        {
            emailTV.setText(prefManager.getUserEmail());
        }else {
            emailTV.setVisibility(View.GONE);
        }

        // The stored number carries no prefix, so "+91 " is prepended for display only.
        mobileNoTV.setText("+91 "+prefManager.getUserMobileNo());

        // Board codes 0, 1 and 2 map to the three labels; any other code leaves boardTV with
        // whatever text it already had.
        if (prefManager.getUserBoard()==0)
        {
            boardTV.setText("Other Board");
        }else if (prefManager.getUserBoard()==1)
        {
            boardTV.setText("UP Board");
        }else if (prefManager.getUserBoard()==2)
        {
            boardTV.setText("CBSE Board");
        }

        cityTV.setText(prefManager.getUserCity());
        userStateTV.setText(prefManager.getUserState());
        pincodeTV.setText(prefManager.getUserPincode());

        latitude.setText(prefManager.getLatitude());
        longitude.setText(prefManager.getLongitude());
    }

    /**
     * Takes the organization id as the form value and the fragment's root view, because the
     * organization views are not bound as fields and are looked up from that view when the
     * response arrives.
     */
    private void showCollegeDetailsAPI(String organizationID,View view)
    {
        // The loading dialog is dismissed in each of the three outcomes: a handled response, an
        // exception while reading it, and a network error.
        DialogLoading dialogLoading = new DialogLoading(getActivity());
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);
        // Every request goes through the app's one queue.
        RequestQueue requestQueue = AppRequestQueue.get(requireContext());
        // Volley delivers the response on the main thread, so the callback updates views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.COLLEGE_DETAIL_URL, response -> {
            try {

                Log.d("API_RESPONSE_PROFILE",response);
                ShapeableImageView collegeImage = view.findViewById(R.id.collegeImage);
                TextView collegeNameTV = view.findViewById(R.id.collegeNameTV);
                TextView collegeAddressTV = view.findViewById(R.id.collegeAddressTV);
                RecyclerView galleryRecyclerView = view.findViewById(R.id.galleryRecyclerView);
                RecyclerView teacherRecycler = view.findViewById(R.id.teacherRecycler);

                JSONObject obj = new JSONObject(response);
                // When success is false nothing is filled in, but the dialog is still dismissed
                // below.
                if (obj.getBoolean("success")) {

                    JSONObject dataObj = obj.getJSONObject("data");

                    String organization_name = dataObj.getString("name");
                    collegeNameTV.setText(organization_name);
                    // The name is saved so other screens can read it from preferences.
                    prefManager.setUserOrganizationName(organization_name);

                    String location = dataObj.getString("location");
                    String landmark = dataObj.getString("landmark");
                    // The address is shown as "location, landmark".
                    collegeAddressTV.setText(location+", "+landmark);

                    String latitude = dataObj.getString("latitude");
                    String longitude = dataObj.getString("longitude");

                    // The map button gets a listener only when both coordinates are non-empty;
                    // text that is not a number makes parseDouble throw, which lands in the catch
                    // and shows the error toast.
                    if (!latitude.isEmpty() && !longitude.isEmpty()) {
                        double latValue = Double.parseDouble(latitude);
                        double longValue = Double.parseDouble(longitude);

                        view.findViewById(R.id.mapBtn).setOnClickListener(view1 -> {

                            // For latitude 12.5 and longitude 77.1 this builds
                            // geo:12.5,77.1?q=12.5,77.1(Exam Location), which asks a map app to
                            // drop a labelled pin.
                            String geoUri = "geo:" + latValue + "," + longValue + "?q=" + latValue + "," + longValue + "(Exam Location)";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));

                            // If no installed app handles geo: URIs, the same point opens as a web
                            // search URL in a browser instead.
                            if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                String mapUrl = "https://www.google.com/maps/search/?api=1&query=" + latValue + "," + longValue;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
                                startActivity(browserIntent);
                            }
                        });
                    }

                    String image_url = dataObj.getString("image_url");
                    // The banner value is discarded, but reading it still throws if the key is
                    // absent, sending the whole response into the catch.
                    dataObj.getString("banner");

                    // The literal text "null" is treated like an empty value, so a JSON null image
                    // leaves the default picture and sets no click listener.
                    if (!image_url.isEmpty() && !image_url.equals("null")) {
                        prefManager.setUserOrganizationImage(image_url);
                        Glide.with(requireContext()).load(image_url).into(collegeImage);
                        collegeImage.setOnClickListener(view1 -> {
                            Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                            intent.putExtra("PHOTO_URL",image_url);
                            startActivity(intent);
                        });
                    }

                    // A missing teachers or gallery array throws here, so nothing after this point
                    // is filled in.
                    JSONArray teachers = dataObj.getJSONArray("teachers");

                    List<TeacherModel> teacherModelList = new ArrayList<>();
                    for (int i = 0; i < teachers.length(); i++) {
                        JSONObject teacherObj = teachers.getJSONObject(i);
                        // The teacher image field holds a path that is appended to a fixed base
                        // URL; the final argument is passed as 1 for every teacher.
                        TeacherModel teacherModel = new TeacherModel(teacherObj.getInt("id"),teacherObj.getString("name"),teacherObj.getString("email"),"https://api.example/backend/public/"+teacherObj.getString("image"),teacherObj.getString("type_name"),1);
                        teacherModelList.add(teacherModel);
                    }


                    // Teachers scroll sideways in a single row.
                    LinearLayoutManager teacherLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                    teacherRecycler.setLayoutManager(teacherLayoutManager);
                    teacherRecycler.setHasFixedSize(true);
                    TeacherAdapter teacherAdapter = new TeacherAdapter(getContext(), teacherModelList);
                    teacherRecycler.setAdapter(teacherAdapter);

                    JSONArray galleryArray = dataObj.getJSONArray("gallery");
                    List<GalleryModel> galleryModelList = new ArrayList<>();
                    for (int j = 0; j < galleryArray.length(); j++) {
                        JSONObject galleryObj = galleryArray.getJSONObject(j);
                        GalleryModel galleryModel = new GalleryModel(galleryObj.getString("name"), galleryObj.getString("description"), galleryObj.getString("image_url"));
                        galleryModelList.add(galleryModel);
                    }

                    // An empty gallery hides its whole card instead of showing an empty list.
                    if (galleryModelList.isEmpty()) {
                        view.findViewById(R.id.galleryCard).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.galleryCard).setVisibility(View.VISIBLE);
                        // Two spans with horizontal orientation give two rows that scroll
                        // sideways.
                        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.HORIZONTAL);
                        galleryRecyclerView.setLayoutManager(layoutManager);
                        galleryRecyclerView.setHasFixedSize(true);
                        GalleryAdapter galleryAdapter = new GalleryAdapter(getContext(), galleryModelList);
                        galleryRecyclerView.setAdapter(galleryAdapter);
                    }

                }
                // Reached on both a true and a false success flag, so the dialog never stays open
                // after a parsed reply.
                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            } catch (Exception exception) {
                // Any failure while reading the reply, such as a missing key or a non-JSON body,
                // ends here with a short toast.
                Log.d("ERROR_API_RESPONSE_PROFILE", exception.toString());
                Toast.makeText(view.getContext(), "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }
        }, error -> {
            // Network and HTTP errors are only logged and the dialog closed; the user sees no
            // message.
            Log.d("ERROR_API_RESPONSE_PROFILE",error.toString());
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The bearer token is read from preferences when Volley asks for headers, so it is
                // the token stored at send time.
                params.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The request body carries the single form field id with the organization id.
                params.put("id", organizationID);
                return params;
            }
        };
        // The request is queued asynchronously and the method returns at once; the views fill in
        // only when the callback runs.
        requestQueue.add(stringRequest);
    }
}
