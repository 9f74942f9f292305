/*
 * Shows a combined login and registration screen, checks the email and password input, suggests
 * emails, and sends credentials through UserService on background tasks. initData reads the target
 * activity and its extras from the launching Intent and loads the current and saved users.
 * initViews binds the widgets and gives both suggestion lists one shared adapter, and
 * initWidgetActions wires the listeners. A saved password hash is never shown: the field holds a
 * marker string, and the login submit swaps it back for the stored hash. On success the screen
 * opens the requested target, directly after login or through RegSuccActivity after registration,
 * and then finishes.
 */
package com.brasanix.gallery.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brasanix.gallery.android.constant.MCGalleryResourceConstant;
import com.brasanix.gallery.android.model.UserInfoModel;
import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.activity.adapter.RegLoginListAdapter;
import com.brasanix.gallery.android.ui.widget.MCButton;
import com.brasanix.gallery.android.ui.widget.MCEditText;
import com.brasanix.gallery.android.ui.widget.MCTextView;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.MD5Util;
import com.brasanix.gallery.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RegLoginActivity extends BaseActivity {

    /**
     * Tag for the MCLogUtil debug lines written in getPwdByEmail.
     */
    private String TAG = "RegLoginActivity";

    private Button backBtn;
    private MCButton loginBtn;
    private MCButton registerBtn;
    private RelativeLayout loginBox;
    private RelativeLayout regBox;
    private ImageButton regShowPwdBtn;
    /**
     * One adapter serves both suggestion lists, so setting its sections for one list also changes
     * what the other list shows.
     */
    private RegLoginListAdapter regLoginListAdapter;

    /**
     * Current user from UserService; its email and password hash pre-fill the login form in
     * initViews.
     */
    private UserInfoModel userInfoModel;
    /**
     * All saved users, used for the suggestion list when the email is empty and for the hash
     * lookup in getPwdByEmail; may be null, which both of those methods check.
     */
    private List<UserInfoModel> userInfoModels;
    /**
     * True while the registration password is shown as plain text; flipped by each regShowPwdBtn
     * click.
     */
    private boolean isRegShowPwd = false;
    /**
     * Activity to open after success, read from the "tag" extra; when null the screen only
     * finishes.
     */
    private Class<?> goToActivityClass;

    /**
     * Emails longer than this are rejected after the format check; passwords must be 6 to 20
     * characters inclusive.
     */
    private int emailMaxLen = 64;
    private int pwdMinLen = 6;
    private int pwdMaxLen = 20;

    /**
     * Hash stored for the current user, sent as-is when the password field still shows defaultPwd.
     */
    private String pwd;
    /**
     * Hash of the saved user whose email matched the typed email in getPwdByEmail, sent when the
     * field shows changeDefaultPwd.
     */
    private String changedPwd;
    /**
     * Marker texts put in the login password field in place of a saved hash; the two differ so the
     * submit handler can tell whether to send pwd or changedPwd.
     */
    private String defaultPwd = "$%^ &*(";
    private String changeDefaultPwd = "(*& ^%$";

    /**
     * Extras forwarded to goToActivityClass, copied key by key in goToTargetActivity or passed
     * whole to RegSuccActivity.
     */
    private HashMap<String, Serializable> goParam;

    /**
     * Set when Enter in the email field moves focus to the password field, so the password field's
     * key listener skips hiding the keyboard once and then clears the flag.
     */
    private boolean isKeyEnterFromEmail = false;

    /*---------------
     * 登录/注册页面 *
     --------------*/
    private MCButton loginSubmitBtn;
    private MCButton regSubmitBtn;
    private MCTextView targetNameText;

    private MCEditText loginEmailEdit;
    private MCEditText loginPwdEdit;
    private MCEditText regEmailEdit;
    private MCEditText regPwdEdit;

    private RelativeLayout loginEmailBox;
    private RelativeLayout regEmailBox;
    private ListView loginEmailList;
    private ListView regEmailList;
    private RelativeLayout regLoginBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // With no Intent, or no matching extras, goToActivityClass and goParam stay null and
        // success only finishes the screen.
        Intent intent = getIntent();
        if (null != intent) {
            goToActivityClass = (Class<?>) intent.getSerializableExtra("tag");
            goParam = (HashMap<String, Serializable>) intent.getSerializableExtra("goParam");
        }
        // The adapter starts with no sections; notifyData or getUsersByLimit fill it later.
        // initViews attaches it, so this method must run first.
        regLoginListAdapter = new RegLoginListAdapter(this, new ArrayList<String>(), galleryResource);
        UserService userService = new UserServiceImpl(this);
        // The current user and the saved user list are loaded here, before initViews reads them.
        userInfoModel = userService.getCurrUser();
        userInfoModels = userService.getAllUsers();
    }

    @Override
    protected void initViews() {
        // Layout and view ids are looked up by name through galleryResource, so each name must
        // match an entry in the resources.
        setContentView(galleryResource.getLayoutId("mc_gallery_user_register_login_activity"));

        backBtn = (Button) findViewById(galleryResource.getViewId("mc_gallery_back_btn"));
        loginBtn = (MCButton) findViewById(galleryResource.getViewId("mc_gallery_user_login_btn"));
        registerBtn = (MCButton) findViewById(galleryResource.getViewId("mc_gallery_user_register_btn"));

        loginSubmitBtn = (MCButton) findViewById(galleryResource.getViewId("mc_gallery_user_login_submit_btn"));
        regSubmitBtn = (MCButton) findViewById(galleryResource.getViewId("mc_gallery_user_register_submit_btn"));

        loginEmailEdit = (MCEditText) findViewById(galleryResource.getViewId("mc_gallery_user_login_email_edit"));
        // The email is pre-filled only when the current user has a non-empty one.
        if (userInfoModel != null && userInfoModel.getEmail() != null && !userInfoModel.getEmail().equals("")) {
            loginEmailEdit.setText(userInfoModel.getEmail());
        }

        loginPwdEdit = (MCEditText) findViewById(galleryResource.getViewId("mc_gallery_user_login_password_edit"));
        // The field shows defaultPwd rather than the hash itself, and the real hash is kept in pwd
        // for the submit handler.
        if (userInfoModel != null && userInfoModel.getPwd() != null && !userInfoModel.getPwd().equals("")) {
            loginPwdEdit.setText(defaultPwd);
            pwd = userInfoModel.getPwd();
        }

        regEmailEdit = (MCEditText) findViewById(galleryResource.getViewId("mc_gallery_user_register_email_edit"));
        regPwdEdit = (MCEditText) findViewById(galleryResource.getViewId("mc_gallery_user_register_password_edit"));

        loginBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_user_login_box"));
        regBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_user_register_box"));
        loginEmailBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_user_login_email_box"));
        regEmailBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_user_register_email_box"));
        regLoginBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_user_login_register_login_box"));

        targetNameText = (MCTextView) findViewById(galleryResource.getViewId("mc_gallery_email_label_text"));

        regShowPwdBtn = (ImageButton) findViewById(galleryResource.getViewId("mc_gallery_user_show_password_btn"));

        regEmailList = (ListView) findViewById(galleryResource.getViewId("mc_gallery_user_register_email_list"));
        loginEmailList = (ListView) findViewById(galleryResource.getViewId("mc_gallery_user_login_email_list"));

        // Both lists share regLoginListAdapter, so they always show the same sections.
        regEmailList.setAdapter(regLoginListAdapter);
        loginEmailList.setAdapter(regLoginListAdapter);
    }

    @Override
    protected void initWidgetActions() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login tab: highlights the login button, dims the register button, shows the
                // login box and hides the register box and its suggestions.
                loginBtn.setBackgroundDrawable(getResources().getDrawable(galleryResource.getDrawableId("tab2")));
                loginBtn.setTextColor(getResources().getColor(galleryResource.getColorId("mc_gallery_page_selected_color")));
                registerBtn.setBackgroundDrawable(getResources().getDrawable(galleryResource.getDrawableId("tab1")));
                registerBtn.setTextColor(getResources().getColor(galleryResource.getColorId("mc_gallery_page_normal_color")));
                targetNameText.setText(getResources().getString(galleryResource.getStringId("mc_gallery_user_login")));
                loginBox.setVisibility(View.VISIBLE);
                regBox.setVisibility(View.GONE);
                regEmailBox.setVisibility(View.GONE);
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register tab: the mirror of the login tab, also hiding the login suggestion box.
                registerBtn.setBackgroundDrawable(getResources().getDrawable(galleryResource.getDrawableId("tab2")));
                registerBtn.setTextColor(getResources().getColor(galleryResource.getColorId("mc_gallery_page_selected_color")));
                loginBtn.setBackgroundDrawable(getResources().getDrawable(galleryResource.getDrawableId("tab1")));
                loginBtn.setTextColor(getResources().getColor(galleryResource.getColorId("mc_gallery_page_normal_color")));
                targetNameText.setText(getResources().getString(galleryResource.getStringId("mc_gallery_user_register_brasanix")));
                loginEmailBox.setVisibility(View.GONE);
                loginBox.setVisibility(View.GONE);
                regBox.setVisibility(View.VISIBLE);
            }
        });

        regShowPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between visible-password and hidden-password input types, swaps the
                // button image, and puts the cursor back at the end of the text after the type
                // change.
                if (!isRegShowPwd) {
                    regShowPwdBtn.setBackgroundDrawable(getResources().getDrawable(galleryResource.getDrawableId("input_show_pwd_d")));
                    isRegShowPwd = true;
                    regPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = regPwdEdit.getText();
                    Selection.setSelection(etable, etable.length());
                } else {
                    regShowPwdBtn.setBackgroundDrawable(getResources().getDrawable(galleryResource.getDrawableId("input_show_pwd_n")));
                    isRegShowPwd = false;
                    regPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = regPwdEdit.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        loginSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: email format, email length, then the password; the first
                // failure shows its warning and stops the submit.
                String email = loginEmailEdit.getText().toString();
                if (!StringUtil.isEmail(email)) {
                    warnMessageById("mc_gallery_user_email_format_error_warn");
                    return;
                }
                if (email.length() > emailMaxLen) {
                    warnMessageById("mc_gallery_user_email_length_error_warn");
                    return;
                }
                String password = loginPwdEdit.getText().toString();
                // If the field still shows a marker, the matching stored hash is sent without
                // length or rule checks, because it is already hashed. Typed text is checked, then
                // hashed; for example "abc" has length 3, below 6, so only the length warning
                // appears.
                if (password.equals(defaultPwd)) {
                    password = pwd;
                } else if (password.equals(changeDefaultPwd)) {
                    password = changedPwd;
                } else {
                    if ((password.length() < pwdMinLen) || (password.length() > pwdMaxLen)) {
                        warnMessageById("mc_gallery_user_password_length_error_warn");
                        return;
                    }

                    if (!StringUtil.isPwdMatchRule(password)) {
                        warnMessageById("mc_gallery_user_password_format_error_warn");
                        return;
                    }
                    password = MD5Util.toMD5(password);
                }
                // A new task is made for each submit because an AsyncTask instance can run only
                // once.
                LoginAsyncTask loginAsyncTask = new LoginAsyncTask();
                loginAsyncTask.execute(email, password);
            }
        });

        loginPwdEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears a marker so the user types a fresh password, and the
                // suggestion box is hidden; after that, submit treats the field as typed text.
                String loginPwd = loginPwdEdit.getText().toString();
                if (loginPwd.equals(changeDefaultPwd) || loginPwd.equals(defaultPwd)) {
                    loginPwdEdit.setText("");
                    loginEmailBox.setVisibility(View.GONE);
                }
            }
        });
        loginPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same clearing as the click handler, but only when focus is gained.
                if(hasFocus) {
                    String loginPwd = loginPwdEdit.getText().toString();
                    if (loginPwd.equals(changeDefaultPwd) || loginPwd.equals(defaultPwd)) {
                        loginPwdEdit.setText("");
                        loginEmailBox.setVisibility(View.GONE);
                    }
                }
            }
        });

        loginPwdEdit.setOnKeyListener(new MCEditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the keyboard unless it just came from the email field; the flag is
                // reset on every Enter. Returning false leaves the event to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if(!isKeyEnterFromEmail){
                        hideSoftKeyboard();
                    }
                    isKeyEnterFromEmail=false;
                }
                return false;
            }
        });

        regPwdEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the registration password hides the registration email suggestions.
                regEmailBox.setVisibility(View.GONE);
            }
        });

        regPwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the registration password always hides the keyboard; false lets default
                // handling continue.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });

        regSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same email checks as login, but with no marker handling; the password checks
                // form one chain, so exactly one warning shows, and RegAsyncTask starts only when
                // all checks pass.
                String email = regEmailEdit.getText().toString();
                if (!StringUtil.isEmail(email)) {
                    warnMessageById("mc_gallery_user_email_format_error_warn");
                    return;
                }
                if (email.length() > emailMaxLen) {
                    warnMessageById("mc_gallery_user_email_length_error_warn");
                    return;
                }
                String password = regPwdEdit.getText().toString();
                if ((password.length() < pwdMinLen) || (password.length() > pwdMaxLen)) {
                    warnMessageById("mc_gallery_user_password_length_error_warn");
                } else if (!StringUtil.isPwdMatchRule(password)) {
                    warnMessageById("mc_gallery_user_password_format_error_warn");
                } else {
                    password = MD5Util.toMD5(password);
                    RegAsyncTask regAsyncTask = new RegAsyncTask();
                    regAsyncTask.execute(email, password);
                }
            }
        });

        loginEmailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Non-empty text gives suggestions built from the input; empty text lists the
                // saved users' emails.
                String loginEmail = loginEmailEdit.getText().toString();
                int len = loginEmail.length();
                if (len > 0) {
                    notifyData(loginEmail);
                } else if (len == 0) {
                    getUsersByLimit();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each change to non-empty text, an exact match with a saved user puts the
                // changeDefaultPwd marker in the password field.
                if(loginEmailEdit.getText().toString().length()>0) {
                    getPwdByEmail(loginEmailEdit.getText().toString());
                }
            }

        });

        loginEmailEdit.setOnKeyListener(new MCEditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter moves focus to the password field and sets the flag read by that
                    // field's key listener.
                    loginPwdEdit.requestFocus();
                    isKeyEnterFromEmail=true;
                }
                return false;
            }
        });

        loginEmailEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String loginEmail = loginEmailEdit.getText().toString();
                showLoginEmailBox(loginEmail);
            }
        });

        loginEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The password field is cleared on every focus change, gained or lost; suggestions
                // show only when focus is gained.
                loginPwdEdit.setText("");
                final String loginEmail = loginEmailEdit.getText().toString();
                if(hasFocus) showLoginEmailBox(loginEmail);
            }
        });

        regEmailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Registration suggestions show while the field has text and hide when it is
                // empty. notifyData also makes loginEmailBox visible.
                Editable editable = regEmailEdit.getText();
                int length = editable.length();
                if (length > 0) {
                    regEmailBox.setVisibility(View.VISIBLE);
                    notifyData(editable.toString());
                } else {
                    regEmailBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        regEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes the adapter's current sections, set by the last notifyData or
                // getUsersByLimit call; the cursor then moves to the end of the chosen email.
                regEmailEdit.setText(regLoginListAdapter.getEmailSections().get(
                        position));
                Editable regEmail = regEmailEdit.getText();
                Selection.setSelection(regEmail, regEmail.length());
                regEmailBox.setVisibility(View.GONE);
            }
        });
        loginEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same as the registration list, but fills the login email; its text watcher then
                // runs and can fill the password marker.
                loginEmailEdit.setText(regLoginListAdapter.getEmailSections().get(
                        position));
                Editable loginEmail = loginEmailEdit.getText();
                Selection.setSelection(loginEmail, loginEmail.length());
                loginEmailBox.setVisibility(View.GONE);
            }
        });

        // A tap on the outer box closes both suggestion lists.
        regLoginBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginEmailBox.setVisibility(View.GONE);
                regEmailBox.setVisibility(View.GONE);
            }
        });

    }

    private void showLoginEmailBox(String loginEmail) {
        // Non-empty text that is not yet a valid email gets suggestions built from the input;
        // empty text or a complete email lists the saved users. For example "bob@" gives
        // suggestions and "" gives saved emails.
        if (!StringUtil.isEmail(loginEmail) && loginEmail.length() != 0) {
            notifyData(loginEmail);
        } else {
            getUsersByLimit();
        }
    }

    /**
     * Always shows loginEmailBox, even when convertEmail returns no items, then replaces the
     * adapter's sections and refreshes both lists.
     */
    private void notifyData(String inputEmail) {
        loginEmailBox.setVisibility(View.VISIBLE);
        ArrayList<String> emailSections = new ArrayList<String>();
        emailSections = MCGalleryResourceConstant.getMCResourceConstant().convertEmail(inputEmail);
        regLoginListAdapter.setEmailSections(emailSections);
        regLoginListAdapter.notifyDataSetChanged();
        regLoginListAdapter.notifyDataSetInvalidated();

    }

    /**
     * With no user list, or none with entries, the box is hidden. Otherwise every saved email is
     * listed in stored order, duplicates included, and both lists are refreshed.
     */
    private void getUsersByLimit() {
        if(userInfoModels == null){
            loginEmailBox.setVisibility(View.GONE);
        } else {
            ArrayList<String> emailSections = new ArrayList<String>();
            for (UserInfoModel userInfoModel : userInfoModels) {
                String email = userInfoModel.getEmail();
                emailSections.add(email);
            }
            if(emailSections.size()==0){
                loginEmailBox.setVisibility(View.GONE);
            } else {
                loginEmailBox.setVisibility(View.VISIBLE);
            }
            regLoginListAdapter.setEmailSections(emailSections);
            regLoginListAdapter.notifyDataSetChanged();
            regLoginListAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Scans every saved user and compares emails exactly, case included. Each match sets the
     * marker and changedPwd, so with duplicate emails the last match wins; with no match the field
     * and changedPwd are left unchanged.
     */
    private void getPwdByEmail(String inputEmail){
        if(userInfoModels != null){
            for (UserInfoModel userInfoModel : userInfoModels) {
                String email = userInfoModel.getEmail();
                MCLogUtil.d(TAG, "email--->" + email);
                MCLogUtil.d(TAG, "str-->" + inputEmail);
                if (email.equals(inputEmail)) {
                    loginPwdEdit.setText(changeDefaultPwd);
                    changedPwd = userInfoModel.getPwd();
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, without leaving, when backEventClickListener closed a suggestion box;
        // any other key, or Back with nothing to close, gets default handling.
        boolean leave = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leave = backEventClickListener();
        }
        return !leave ? true : super.onKeyDown(keyCode, event);
    }

    private boolean backEventClickListener() {
        // Closes at most one open suggestion box belonging to the visible tab and returns false;
        // true means there is nothing to close.
        if (loginEmailBox.getVisibility() == View.VISIBLE && loginBox.getVisibility() == View.VISIBLE) {
            loginEmailBox.setVisibility(View.GONE);
            return false;

        } else if (regEmailBox.getVisibility() == View.VISIBLE && regBox.getVisibility() == View.VISIBLE) {
            regEmailBox.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no target class was given; otherwise each goParam entry is copied into the
     * Intent as an extra before starting it.
     */
    private void goToTargetActivity() {
        if (null != goToActivityClass) {
            Intent intent = new Intent(this, goToActivityClass);
            if (goParam != null) {
                Set<String> keySet = goParam.keySet();
                Iterator<String> it = keySet.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    intent.putExtra(key, goParam.get(key));
                }
            }
            startActivity(intent);
        }
    }

    /**
     * Takes the email and the hashed password. A returned error code is turned into a message by
     * MCGalleryErrorUtil and the screen stays open. Success opens RegSuccActivity with the same
     * "tag" and "goParam" extras, so the forward to the target continues from there, and this
     * screen finishes.
     */
    class RegAsyncTask extends AsyncTask<String, Void, UserInfoModel> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_gallery_warn_register", this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {
            UserService userService = new UserServiceImpl(RegLoginActivity.this);
            // Returns null only when both arguments are null; onPostExecute then just hides the
            // dialog.
            if (params[0] == null && params[1] == null)
                return null;
            else
                return userService.regUser(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            hideProgressDialog();
            if (null != result) {
                if (result.getErrorCode() != null && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(RegLoginActivity.this, result.getErrorCode()));
                } else {
                    warnMessageById("mc_gallery_user_register_succ");
                    Intent intent = new Intent(RegLoginActivity.this, RegSuccActivity.class);
                    clearNotification();
                    if (goToActivityClass != null) {
                        intent.putExtra("tag", goToActivityClass);
                        intent.putExtra("goParam", goParam);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Same shape as RegAsyncTask, but a success clears the notification, opens the target activity
     * if one was given, then finishes.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_gallery_warn_login", this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {
            UserService userService = new UserServiceImpl(RegLoginActivity.this);
            if (params[0] == null && params[1] == null)
                return null;
            else
                return userService.loginUser(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            hideProgressDialog();
            super.onPostExecute(result);
            // A null result only hides the dialog, leaving the form as it was.
            if (null != result) {
                if (result.getErrorCode() != null && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(RegLoginActivity.this, result.getErrorCode()));
                } else {
                    clearNotification();
                    if (goToActivityClass != null) {
                        goToTargetActivity();
                    }
                    finish();
                }
            }
        }
    }

}
