/*
 * Drives a combined login and registration screen: tab buttons switch between two boxes, the email
 * fields offer suggestion lists, and the submit buttons validate input and pass it to background
 * tasks that call UserService. At creation the fragment reads an optional target activity class
 * and parameter map from the host intent, and it loads the current user and all saved users. Saved
 * passwords are not put into the field. A sentinel text stands in for them in the login password
 * field, and the submit handler swaps the sentinel for the stored value. On success the registered
 * RegLoginListener is told, and control moves to RegSuccActivity or to the target activity.
 */
package com.brasanix.gallery.android.ui.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.constant.MCGalleryResourceConstant;
import com.brasanix.gallery.android.model.UserInfoModel;
import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.activity.RegSuccActivity;
import com.brasanix.gallery.android.ui.activity.adapter.RegLoginListAdapter;
import com.brasanix.gallery.android.ui.widget.MCButton;
import com.brasanix.gallery.android.ui.widget.MCEditText;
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

public class RegLoginFragment extends BaseFragment implements MCConstant {

    private String TAG = "RegLoginFragment";

    /**
     * Called through changeFragment after a successful login or registration. It may stay null, in
     * which case nothing is called.
     */
    private RegLoginListener regLoginListener;// 成功的监听

    private MCButton loginBtn;// 登录页按钮
    private MCButton registerBtn;// 注册页按钮

    private MCButton loginSubmitBtn;// 登录提交按钮
    private MCButton regSubmitBtn;// 注册提交按钮

    private MCEditText loginEmailEdit;// 登录邮箱编辑
    private MCEditText loginPwdEdit;// 登录密码编辑

    private MCEditText regEmailEdit;// 用户名
    private MCEditText regPwdEdit;// 密码

    private RelativeLayout loginBox;// 登录盒子
    private RelativeLayout regBox;// 注册盒子

    private RelativeLayout loginEmailBox;// 登录模拟联想盒子
    private RelativeLayout regEmailBox;// 注册模拟联想盒子

    private RelativeLayout regLoginBox;// 注册登录盒子

    /**
     * All saved accounts from UserService, loaded once in onCreate. They feed the saved-account
     * list and the email-to-password match in getPwdByEmail. The list may be null, and both of its
     * users check for that.
     */
    private List<UserInfoModel> userInfoModels;

    /**
     * The current user at creation. If it has an email and a saved password, onCreateView
     * pre-fills the login email and puts defaultPwd into the password field.
     */
    private UserInfoModel userInfoModel;

    /**
     * Tracks whether the register password is shown as plain text. It starts hidden and is toggled
     * by regShowPwdBtn.
     */
    private boolean isRegShowPwd = false;// 密码显示
    private ImageButton regShowPwdBtn;// 密码可见状态

    /**
     * Emails longer than 64 characters are rejected on both submits; this is checked after the
     * format check.
     */
    private int emailMaxLen = 64;// 邮箱长度
    /**
     * Typed passwords must be 6 to 20 characters inclusive. Sentinel values on the login side skip
     * this check.
     */
    private int pwdMinLen = 6;// 密码最小长度
    private int pwdMaxLen = 20;// 密码最大长度

    /**
     * One adapter backs both suggestion lists. Whichever list is visible shows the sections last
     * set by notifyData or getUsersByLimit, and item clicks read back from those same sections.
     */
    private RegLoginListAdapter regLoginListAdapter;
    private ListView regEmailList;
    private ListView loginEmailList;

    /**
     * The current user's stored password. It is sent in place of defaultPwd when that sentinel is
     * still in the login field at submit.
     */
    private String pwd;

    /**
     * Sentinel texts, compared by equality only. defaultPwd marks the current user's saved
     * password, and changeDefaultPwd marks a saved password found by typed email. Typed input
     * equal to either is treated as the sentinel, not as a password.
     */
    private String defaultPwd = "$%^ &*(";// 默认密码字符串
    private String changeDefaultPwd = "(*& ^%$";// 修改默认密码字符串

    /**
     * Stored password of the account last matched in getPwdByEmail. It keeps the value from an
     * earlier match until another match overwrites it.
     */
    private String changedPwd;// 改变默认密码所得值

    private RelativeLayout view;

    /**
     * Set when Enter in the email field moves focus to the password field. The password field's
     * Enter handler then skips hiding the keyboard once and resets the flag.
     */
    private boolean isKeyEnterFromEmail = false;

    /**
     * Extras for the target activity, read from the host intent's goParam extra. Each entry is
     * copied onto the launching intent.
     */
    private HashMap<String, Serializable> goParam; // 完成注册需要去的参数

    public interface RegLoginListener{

        public void loginSuccess();
    }

    /**
     * Activity to open after login, read from the host intent's tag extra. When it is null, login
     * ends with the listener call only, and registration opens RegSuccActivity without forwarding
     * anything.
     */
    private Class<?> goToActivityClass; // 完成注册需要去的页面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MCLogUtil.e(TAG, "onCreate");
        // The host intent's extras decide where the user goes after success. Missing extras leave
        // both fields null.
        Intent intent = getActivity().getIntent();
        if(intent!=null) {
            goToActivityClass = (Class<?>) intent.getSerializableExtra("tag");
            goParam = (HashMap<String,Serializable>) intent.getSerializableExtra("goParam");
        }
        // The adapter starts empty; its sections are replaced each time a suggestion box is
        // filled.
        regLoginListAdapter = new RegLoginListAdapter(getActivity(), new ArrayList<String>(), galleryResource);
        // The current user and the full account list are both read once here, so accounts added
        // later during this screen's life do not appear in the suggestions.
        UserService userService = new UserServiceImpl(getActivity());
        userInfoModel = userService.getCurrUser();

        userInfoModels = userService.getAllUsers();// 得到所有用户
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MCLogUtil.e(TAG, "onCreateView");
        // The layout and view ids are looked up by name through galleryResource.
        view = (RelativeLayout) inflater.inflate(galleryResource
                .getLayoutId("mc_gallery_user_register_login_fragment"), null);

        loginBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_login_btn"));

        registerBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_register_btn"));

        loginSubmitBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_login_submit_btn"));

        regSubmitBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_register_submit_btn"));

        loginEmailEdit = (MCEditText) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_login_email_edit"));

        // Pre-fills the email only when the saved email is non-empty.
        if (userInfoModel != null && userInfoModel.getEmail() != null &&
                !userInfoModel.getEmail().equals("")) {
            loginEmailEdit.setText(userInfoModel.getEmail());
        }

        loginPwdEdit = (MCEditText) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_login_password_edit"));

        // The real stored password goes into pwd and only the sentinel goes into the field; the
        // submit handler maps it back.
        if (userInfoModel != null && userInfoModel.getPwd() != null &&
                !userInfoModel.getPwd().equals("")) {
            loginPwdEdit.setText(defaultPwd);
            pwd = userInfoModel.getPwd();
        }

        regEmailEdit = (MCEditText) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_register_email_edit"));

        regPwdEdit = (MCEditText) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_register_password_edit"));

        loginBox = (RelativeLayout) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_login_box"));

        regBox = (RelativeLayout) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_register_box"));

        loginEmailBox = (RelativeLayout) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_login_email_box"));

        regEmailBox = (RelativeLayout) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_register_email_box"));

        regLoginBox = (RelativeLayout) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_login_register_login_box"));

        regShowPwdBtn = (ImageButton) view
                .findViewById(galleryResource.getViewId("mc_gallery_user_show_password_btn"));

        regEmailList = (ListView) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_register_email_list"));

        loginEmailList = (ListView) view.findViewById(galleryResource
                .getViewId("mc_gallery_user_login_email_list"));

        regEmailList.setAdapter(regLoginListAdapter);
        loginEmailList.setAdapter(regLoginListAdapter);
        // Listeners are attached only after every view is found, because they refer to one
        // another's fields.
        initWidgetActions();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MCLogUtil.e(TAG, "onActivityCreated");
    }

    protected void initWidgetActions() {
        // 登录按钮
        loginBtn.setOnClickListener(new View.OnClickListener() {

            // Marks login as the selected tab with tab2 and the selected color, and resets the
            // register tab. It shows only the login box and also closes the register suggestion
            // box.
            public void onClick(View v) {
                // 选中状态
                loginBtn.setBackgroundDrawable(getResources().getDrawable(
                        galleryResource
                                .getDrawableId("tab2")));
                loginBtn.setTextColor(getResources().getColor(
                        galleryResource.getColorId("mc_gallery_page_selected_color")));
                // 正常状态
                registerBtn.setBackgroundDrawable(getResources().getDrawable(
                        galleryResource
                                .getDrawableId("tab1")));
                registerBtn.setTextColor(getResources().getColor(
                        galleryResource.getColorId("mc_gallery_page_normal_color")));
                // 其他盒子状态
                loginBox.setVisibility(View.VISIBLE);// 登录盒子
                regBox.setVisibility(View.GONE);

                regEmailBox.setVisibility(View.GONE);
            }

        });
        // 注册按钮
        registerBtn.setOnClickListener(new View.OnClickListener() {

            // Mirrors the login tab: selects register, resets login, and closes the login box and
            // its suggestion box.
            public void onClick(View v) {
                // 选中状态
                registerBtn.setBackgroundDrawable(getResources().getDrawable(
                        galleryResource
                                .getDrawableId("tab2")));
                registerBtn.setTextColor(getResources().getColor(
                        galleryResource.getColorId("mc_gallery_page_selected_color")));
                // 正常状态
                loginBtn.setBackgroundDrawable(getResources().getDrawable(
                        galleryResource
                                .getDrawableId("tab1")));
                loginBtn.setTextColor(getResources().getColor(
                        galleryResource.getColorId("mc_gallery_page_normal_color")));
                // 其他盒子状态
                loginEmailBox.setVisibility(View.GONE);// 登录邮箱
                loginBox.setVisibility(View.GONE);// 登录盒子
                regBox.setVisibility(View.VISIBLE);// 注册盒子
            }

        });
        // 显示密码事件
        regShowPwdBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each click flips between the visible and hidden input types and swaps the
                // matching icon.
                if (isRegShowPwd == false) {// 密码隐藏

                    regShowPwdBtn.setBackgroundDrawable(getResources().getDrawable(
                            galleryResource
                                    .getDrawableId("input_show_pwd_d")));
                    isRegShowPwd = true;
                    regPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Moves the cursor to the end after the input type changes, so typing
                    // continues at the end of the text.
                    Editable etext = regPwdEdit.getText();
                    Selection.setSelection(etext, etext.length());
                    // 密码可见

                } else {// 密码显示

                    regShowPwdBtn.setBackgroundDrawable(getResources().getDrawable(
                            galleryResource
                                    .getDrawableId("input_show_pwd_n")));
                    isRegShowPwd = false;
                    regPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etext = regPwdEdit.getText();
                    Selection.setSelection(etext, etext.length());
                }
            }

        });
        // 登录的提交事件
        loginSubmitBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Checks run in order, and the first failure warns and stops: email format, then
                // email length, then the password.
                String email = loginEmailEdit.getText().toString();
                if (!StringUtil.isEmail(email)) {
                    warnMessageById("mc_gallery_user_email_format_error_warn");
                } else if (email.length() > emailMaxLen) {
                    warnMessageById("mc_gallery_user_email_length_error_warn");
                } else {
                    String password = loginPwdEdit.getText().toString();
                    // 密码默认
                    if (password.equals(defaultPwd)) {
                        password = pwd;
                        // 修改默认密码
                    } else if (password.equals(changeDefaultPwd)) {
                        password = changedPwd;
                    } else {
                        if (password.length() < pwdMinLen || password.length() > pwdMaxLen) {
                            warnMessageById("mc_gallery_user_password_length_error_warn");
                            return;
                        }
                        if (!StringUtil.isPwdMatchRule(password)) {
                            warnMessageById("mc_gallery_user_password_format_error_warn");
                            return;
                        }
                        password = MD5Util.toMD5(password);
                    }

                    // Login runs off the UI thread, and the result is handled in
                    // LoginAsyncTask.onPostExecute.
                    new LoginAsyncTask().execute(email, password);
                }
            }

        });

        // 密码点击
        loginPwdEdit.setOnClickListener(new View.OnClickListener() {

            // Clicking a field that still holds either sentinel empties it, so the user must type
            // a password and the stored one is no longer used. The login suggestion box closes
            // too.
            public void onClick(View v) {
                String loginPwd = loginPwdEdit.getText().toString();
                if (loginPwd.equals(changeDefaultPwd) ||
                        loginPwd.equals(defaultPwd)) {
                    loginPwdEdit.setText("");
                    loginEmailBox.setVisibility(View.GONE);
                }
            }

        });

        // 密码焦点
        loginPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Does the same clearing as the click, but when focus arrives, for example via Enter
            // from the email field.
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String loginPwd = loginPwdEdit.getText().toString();
                    if (loginPwd.equals(changeDefaultPwd) ||
                            loginPwd.equals(defaultPwd)) {
                        loginPwdEdit.setText("");
                        loginEmailBox.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 按键消息
        loginPwdEdit.setOnKeyListener(new View.OnKeyListener() {

            // There is no action check, so this runs for both key down and key up of Enter.
            // Returning false lets the field handle the key as usual.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!isKeyEnterFromEmail) {
                        hideSoftKeyboard();
                    }
                    // Resetting the flag here makes the skip apply to a single Enter only.
                    isKeyEnterFromEmail = false;
                }
                return false;
            }
        });

        // 注册密码点击
        regPwdEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                regEmailBox.setVisibility(View.GONE);
            }

        });

        // 注册密码按键消息
        regPwdEdit.setOnKeyListener(new View.OnKeyListener() {

            // Enter in the register password hides the keyboard, and the key still goes on to the
            // field.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideSoftKeyboard();
                }
                return false;
            }

        });

        // 注册的提交事件
        regSubmitBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Uses the same order as login: email format, email length, password length,
                // password rule. Only a fully valid password is hashed with MD5Util.toMD5 and
                // sent.
                String email = regEmailEdit.getText().toString();
                if (!StringUtil.isEmail(email)) {
                    warnMessageById("mc_gallery_user_email_format_error_warn");
                } else if (email.length() > emailMaxLen) {
                    warnMessageById("mc_gallery_user_email_length_error_warn");
                } else {
                    String password = regPwdEdit.getText().toString();
                    if (password.length() < pwdMinLen || password.length() > pwdMaxLen) {
                        warnMessageById("mc_gallery_user_password_length_error_warn");
                    } else if (!StringUtil.isPwdMatchRule(password)) {
                        warnMessageById("mc_gallery_user_password_format_error_warn");
                    } else {
                        password = MD5Util.toMD5(password);
                        new RegAsyncTask().execute(email, password);
                    }
                }
            }

        });

        // 登录用户邮箱
        loginEmailEdit.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {

            }

            // Non-empty text fills the box with suggestions from convertEmail; emptied text
            // switches to the saved-account list.
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                String loginEmail = loginEmailEdit.getText().toString();
                int len = loginEmail.length();
                if (len > 0) {
                    notifyData(loginEmail);
                } else if (len == 0) {
                    getUsersByLimit();
                }
            }

            // Runs after onTextChanged, so the suggestions are set before the password field may
            // be filled with changeDefaultPwd for a matching saved email.
            public void afterTextChanged(Editable editable) {

                if (loginEmailEdit.getText().toString().length() > 0) {
                    getPwdByEmail(loginEmailEdit.getText().toString());
                }
            }

        });

        // 键盘按键
        loginEmailEdit.setOnKeyListener(new View.OnKeyListener() {

            // Enter moves focus to the password field and sets a flag, so that field's own Enter
            // handling does not hide the keyboard.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    loginPwdEdit.requestFocus();
                    isKeyEnterFromEmail = true;
                }
                return false;
            }

        });

        // 登录邮箱点击
        loginEmailEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                String loginEmail = loginEmailEdit.getText().toString();
                showLoginEmailBox(loginEmail);
            }

        });

        // 焦点
        loginEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Clears the password both when focus arrives and when it leaves; only gaining focus
            // opens the suggestion box.
            public void onFocusChange(View v, boolean hasFocus) {
                loginPwdEdit.setText("");
                String loginEmail = loginEmailEdit.getText().toString();
                if (hasFocus) {
                    showLoginEmailBox(loginEmail);
                }
            }
        });

        // 注册用户邮箱
        regEmailEdit.addTextChangedListener(new TextWatcher() {

            // Shows the register box for non-empty text and fills the shared adapter through
            // notifyData, which also makes the login box visible.
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {

                Editable s = regEmailEdit.getText();
                int len = s.length();
                if (len > 0) {
                    regEmailBox.setVisibility(View.VISIBLE);
                    notifyData(s.toString());
                } else {
                    regEmailBox.setVisibility(View.GONE);
                }

            }

            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable editable) {

            }

        });

        // 注册邮箱点击
        regEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // setText runs the text watcher at once, which reopens the box; hiding the box
                // after the text is set keeps it closed.
                regEmailEdit.setText(regLoginListAdapter.getEmailSections()
                        .get(position));
                Editable etext = regEmailEdit.getText();
                Selection.setSelection(etext, etext.length());
                regEmailBox.setVisibility(View.GONE);
            }

        });

        // 登录邮箱点击
        loginEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // setText triggers the login watcher, which reopens the box and may put
                // changeDefaultPwd into the password field for a saved email. The box is hidden
                // afterwards so it stays closed.
                loginEmailEdit.setText(regLoginListAdapter.getEmailSections()
                        .get(position));
                Editable etext = loginEmailEdit.getText();
                Selection.setSelection(etext, etext.length());
                loginEmailBox.setVisibility(View.GONE);
            }

        });

        // 父容器点击事件
        regLoginBox.setOnClickListener(new View.OnClickListener() {

            // A tap on the surrounding container closes both suggestion boxes.
            public void onClick(View v) {
                loginEmailBox.setVisibility(View.GONE);
                regEmailBox.setVisibility(View.GONE);
            }

        });
    }


    /**
     * Non-empty text that is not yet a valid email gets completions, while empty text or a
     * complete email shows the saved accounts instead. For example, a partial address gets
     * completions, and a full valid address shows the saved list.
     */
    private void showLoginEmailBox(String loginEmail) {
        if (!StringUtil.isEmail(loginEmail)
                && loginEmail.length() != 0) {
            notifyData(loginEmail);
        } else {
            getUsersByLimit();
        }
    }

    /**
     * 通知数据更新
     *
     * @param email
     */
    private void notifyData(String email) {
        // The login box is always made visible here, whichever field made the call, and the
        // adapter's sections are replaced by the converted list.
        loginEmailBox.setVisibility(View.VISIBLE);
        ArrayList<String> emailSelections = MCGalleryResourceConstant
                .getMCResourceConstant().convertEmail(email);
        regLoginListAdapter.setEmailSections(emailSelections);
        regLoginListAdapter.notifyDataSetChanged();
        regLoginListAdapter.notifyDataSetInvalidated();
    }

    /**
     * 获取用户
     */
    private void getUsersByLimit() {
        // A null account list hides the box and leaves the adapter as it was. Otherwise every
        // saved email, in stored order, replaces the sections, and the box is shown only if there
        // is at least one.
        if (userInfoModels == null) {
            loginEmailBox.setVisibility(View.GONE);
        } else {
            ArrayList<String> emailSelections = new ArrayList<String>();
            for (UserInfoModel userInfoModel : userInfoModels) {
                String email = userInfoModel.getEmail();
                emailSelections.add(email);
            }
            if(emailSelections.size() == 0) {
                loginEmailBox.setVisibility(View.GONE);
            } else {
                loginEmailBox.setVisibility(View.VISIBLE);
            }
            regLoginListAdapter.setEmailSections(emailSelections);
            regLoginListAdapter.notifyDataSetChanged();
            regLoginListAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 通过邮箱获取密码并作处理
     *
     * @param inputEmail
     */
    private void getPwdByEmail(String inputEmail) {
        // A saved account's placeholder goes once the email no longer matches that account.
        if (loginPwdEdit.getText().toString().equals(changeDefaultPwd)) {
            loginPwdEdit.setText("");
        }
        // Every account is compared. If several share the email, the last one's password is the
        // one kept in changedPwd.
        if (userInfoModels != null) {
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

    private void changeFragment() {
        MCLogUtil.e(TAG, "changeFragment");
        // The only place the listener is called. With no listener set, success still goes on in
        // the caller.
        if(regLoginListener!=null){
            regLoginListener.loginSuccess();
        }
    }

    private void goToTargetActivity() {
        // Without a target class nothing starts. With one, every goParam entry is put on the
        // intent under its own key.
        if(goToActivityClass!=null) {
            Intent intent = new Intent(getActivity(),goToActivityClass);
            if(goParam!=null) {
                 Set<String> keySet = goParam.keySet();
                 Iterator<String> iterator = keySet.iterator();
                 while (iterator.hasNext()) {
                   String key = iterator.next();
                    intent.putExtra(key, goParam.get(key));
                 }
            }
            startActivity(intent);
        }
    }

    /**
     * Registers with the email and hashed password given as params[0] and params[1], and shows a
     * progress dialog while it runs.
     */
    class RegAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showProgressDialog("mc_gallery_warn_register",this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {
            UserService userService = new UserServiceImpl(getActivity());
            // Returns null only when both params are null; onPostExecute then hides the dialog and
            // shows nothing more.
            if (params[0] == null && params[1] == null) {
                return null;
            }
            return userService.regUser(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            // Left while the request ran: the dialog went with the screen, and nothing is shown.
            if (!isAdded()) {
                return;
            }
            hideProgressDialog();
            if (result != null) {
                // A non-empty error code wins over success and is turned into a message. Otherwise
                // the listener is told and RegSuccActivity opens, carrying the target class and
                // goParam under the same tag and goParam keys that onCreate reads.
                if (result.getErrorCode() != null && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(),result.getErrorCode()));
                } else {
                    warnMessageById("mc_gallery_user_register_succ");
                    changeFragment();
                    Intent intent = new Intent(getActivity(),
                            RegSuccActivity.class);
                    if(goToActivityClass!=null) {
                        intent.putExtra("tag",goToActivityClass);
                        intent.putExtra("goParam",goParam);
                    }
                    startActivity(intent);
                }
            }

        }

    }

    /**
     * Logs in with params[0] as the email and params[1] as the password value chosen by the submit
     * handler, which is either a stored value or an MD5 of typed text.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_gallery_warn_login",this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {
            UserService userService = new UserServiceImpl(getActivity());
            if (params[0] == null && params[1] == null) {
                return null;
            }
            return userService.loginUser(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            // Left while the request ran: the dialog went with the screen, and nothing is shown.
            if (!isAdded()) {
                return;
            }
            hideProgressDialog();
            super.onPostExecute(result);
            if (result != null) {
                // An error code shows a converted message. On success the listener is told,
                // clearNotification runs, and the target activity opens only if one came from the
                // host intent. A null result leaves the user on this screen with no message.
                if (result.getErrorCode() != null && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(),result.getErrorCode()));
                } else {
                    changeFragment();
                    clearNotification();
                    if(goToActivityClass!=null) {
                        goToTargetActivity();
                    }
                }
            }

        }

    }

    public RegLoginListener getRegLoginListener() {
        return regLoginListener;
    }

    /**
     * Must be set before a login or registration finishes for loginSuccess to be called.
     */
    public void setRegLoginListener(RegLoginListener regLoginListener) {
        this.regLoginListener = regLoginListener;
    }
}
