/*
 * Builds a login or registration panel: a top strip with a close icon, then a tab head above a
 * swipeable pager. The pager holds a phone fragment, an account fragment and a quick fragment. The
 * static isLogin flag is read once in init; it picks the tab titles and is passed to each
 * fragment. Each fragment reports user actions to this view through its own global listener, and
 * this view relays them one-to-one to the matching outer listener the host has set. No event is
 * sent while that listener is null. The close icon relays to OnLoginBackListener.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrotor.sdkmaster.ui.view.BasicView;
import com.zenrotor.sdkmaster.ui.view.newloginview.fragment.AccountRegisterFragment;
import com.zenrotor.sdkmaster.ui.view.newloginview.fragment.PhoneRegisterFragment;
import com.zenrotor.sdkmaster.ui.view.newloginview.fragment.QuickRegisterFragment;
import com.zenrotor.sdkmaster.utils.ID;
import com.zenrotor.sdkmaster.utils.MetricUtil;
import com.zenrotor.sdkmaster.utils.RUtils;
import com.zenrotor.sdkmaster.utils.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the tab-click interface and all three fragments' listener interfaces, so it can act
 * as the single receiver of page events.
 */
public class LoginView extends BasicView implements View.OnClickListener
        , TabViewPagerHead.IOnItemClickListener
        , PhoneRegisterFragment.OnMasterGlobalListener
        , AccountRegisterFragment.AccountRegisterGlobalListener
        , QuickRegisterFragment.QuickRegisterGlobalListener{

    private String TAG = "LoginView";

    private LoginPagerAdapter adapter;
    private SlideViewPager mViewPager;
    private ImageView tl_img, closeImageView;
    LinearLayout mlinearLayout;
    TabViewPagerHead viewPagerTabHead;

    private FragmentActivity mContext;
    /**
     * Shared by every instance and read only inside init, so it must be set before the view is
     * built. Changing it later neither retitles nor rebuilds the pages.
     */
    public static boolean isLogin;
    /**
     * Notified when the close icon is tapped.
     */
    private OnLoginBackListener onLoginBackListener;

    /**
     * Targets for the phone, account and quick fragments' events, respectively. They are public,
     * so they can be assigned directly as well as through the setters.
     */
    public MobileRegisterListener mobileRegisterListener;
    public AccountRegisterListener accountRegisterListener;
    public QuickRegisterListener quickRegisterListener;
    private ImageView imageView_logo;

    public LoginView(FragmentActivity context) {
        super(context);
    }

    public LoginView(FragmentActivity context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(FragmentActivity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        // Requires a FragmentActivity because its support fragment manager backs the pager
        // adapter; any other context fails this cast.
        mContext = (FragmentActivity) context;
        RelativeLayout.LayoutParams match_wrap = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(match_wrap);

        setBackground(mContext.getResources().getDrawable(RUtils.drawable(mContext, "huo_login_bg")));
        int verticalInterval = MetricUtil.getDip(mContext, 3f);
        // The sides and bottom get 3 dp of padding, while the top gets 3 raw pixels.
        setPadding(verticalInterval,3,verticalInterval,verticalInterval);

        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setId(ID.next());
        // A 30 dp strip across the top that holds only the close icon. Its id lets the content
        // column be placed below it.
        RelativeLayout.LayoutParams rootCenterLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, MetricUtil.getDip(context, 30f));
        rootCenterLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
        rootLayout.setLayoutParams(rootCenterLayoutParams);
        addView(rootLayout);

        closeImageView = new ImageView(context);
        // Both MATCH_PARENT sizes are then overwritten with 40 raw pixels. The icon ends up 40 px
        // square, pinned to the right with 10 dp top and right margins.
        RelativeLayout.LayoutParams closeImageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeImageLayoutParams.setMargins(0,MetricUtil.getDip(context, 10f), MetricUtil.getDip(context, 10f),0);
        closeImageLayoutParams.width = 40;
        closeImageLayoutParams.height = 40;
        closeImageView.setLayoutParams(closeImageLayoutParams);
        Drawable closeDrawable = ResourceLoader.getBitmapDrawableFromAssets(context, "icon_close.png");
        closeImageView.setImageDrawable(closeDrawable);
        // Clicks come back to onClick, which compares the clicked view against this icon.
        closeImageView.setOnClickListener(this);
        rootLayout.addView(closeImageView);


        verticalInterval =MetricUtil.getDip(mContext, 4f);   // 设置LinearLayout居中
        mlinearLayout = new LinearLayout(mContext);
        mlinearLayout.setPadding(0, verticalInterval, 0, 0);
        // A vertical column below the top strip that holds the tab head first and the pager
        // second, in the order they are added.
        RelativeLayout.LayoutParams mparams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mparams.addRule(RelativeLayout.BELOW, rootLayout.getId());
        mparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mlinearLayout.setOrientation(LinearLayout.VERTICAL);
        mlinearLayout.setLayoutParams(mparams);
        addView(mlinearLayout);

        LinearLayout viewPagerLL = new LinearLayout(mContext);
        RelativeLayout.LayoutParams mViewParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewPagerLL.setOrientation(LinearLayout.VERTICAL);
        viewPagerLL.setLayoutParams(mViewParams);
        mlinearLayout.addView(viewPagerLL);

        viewPagerTabHead = new TabViewPagerHead(mContext);
        viewPagerTabHead.setId(ID.next());
        RelativeLayout.LayoutParams viewPagerTabHeadParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT);
        viewPagerTabHeadParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewPagerTabHead.setTextSize(DimensionUtil.pxToSp(mContext, 40f));
        viewPagerTabHead.setSoundEffectsEnabled(false);
        viewPagerTabHead.setLayoutParams(viewPagerTabHeadParams);
        viewPagerLL.addView(viewPagerTabHead);

        verticalInterval = MetricUtil.getDip(mContext, 1f);

        mViewPager = new SlideViewPager(mContext);
        mViewPager.setId(ID.next());
        mViewPager.setPadding(0, verticalInterval, 0, 0);
        RelativeLayout.LayoutParams params_viewPageReg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(params_viewPageReg);
        mlinearLayout.addView(mViewPager);

        // With three pages, a limit of 3 keeps every fragment retained while another tab is shown,
        // so no page is torn down by swiping.
        mViewPager.setOffscreenPageLimit(3);
        List<String> titleList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        PhoneRegisterFragment phoneRegisterFragment;
        AccountRegisterFragment accountRegisterFragment;
        QuickRegisterFragment quickRegisterFragment;

        // Titles and fragments are added in the same order, so each title's index matches its
        // fragment's index: 0 phone, 1 account, 2 quick.
        if(isLogin)
        {
            titleList.add("手机登录");
            titleList.add("账号登录");
            titleList.add("快速登录");
        }else
        {
            titleList.add("手机注册");
            titleList.add("账号注册");
            titleList.add("快速注册");
        }

        // Each fragment is created with the same isLogin value that chose the titles.
        phoneRegisterFragment = PhoneRegisterFragment.getInstance(isLogin);
        accountRegisterFragment = AccountRegisterFragment.getInstance(isLogin);
        quickRegisterFragment = QuickRegisterFragment.getInstance(isLogin);
        fragmentList.add(phoneRegisterFragment);
        fragmentList.add(accountRegisterFragment);
        fragmentList.add(quickRegisterFragment);

        // Registered before the adapter is set, so this view is already the receiver before the
        // pager can show any page.
        phoneRegisterFragment.setOnMasterGlobalListener(this);
        accountRegisterFragment.setAccountRegisterListener(this);
        quickRegisterFragment.setQuickRegisterGlobalListener(this);

        adapter = new LoginPagerAdapter(mContext.getSupportFragmentManager()
                , fragmentList, titleList);
        mViewPager.setAdapter(adapter);
        // Called after setAdapter, so the pager given to the tab head already has its pages.
        viewPagerTabHead.setViewPager(mViewPager);
    }


    @Override
    public void onClick(View v) {
        // Only this icon uses this click listener; any other view is ignored.
        if(v == closeImageView)
        {
            if(onLoginBackListener!=null)
            {
                onLoginBackListener.onLoginBack();
            }
        }
    }

    @Override
    public void onItemClick(int position) {

    }

    /**
     * Agreement tap on the phone page, relayed as the shared OnAgreeListener.
     */
    @Override
    public void onCheckProtocolListener() {
        if(mobileRegisterListener!=null)
        {
            mobileRegisterListener.OnAgreeListener();
        }
    }

    /**
     * Quick login on the phone page, relayed as OnQuickLoginListener.
     */
    @Override
    public void onMasterQuickLoginListener() {
        if(mobileRegisterListener!=null)
        {
            mobileRegisterListener.OnQuickLoginListener();
        }

    }

    /**
     * Passes the number and password unchanged to onMLoginRegisterListener.
     */
    @Override
    public void onMasterRegisterNmberlListener(String accountNmber, String passWord) {
        if(mobileRegisterListener!=null)
        {
            mobileRegisterListener.onMLoginRegisterListener(accountNmber, passWord);
        }
    }

    /**
     * A voice-code request becomes onMLoginGetVocieCodeListener.
     */
    @Override
    public void onGetVoiceCodeListener() {
        if(mobileRegisterListener!=null)
        {
            mobileRegisterListener.onMLoginGetVocieCodeListener();
        }
    }

    @Override
    public void onGetCodeListener() {

    }


    /**
     * Account-page events go only to accountRegisterListener; this one maps to the shared
     * agreement callback.
     */
    @Override
    public void onAccountAgreementListener() {
        if(accountRegisterListener!=null)
        {
            accountRegisterListener.OnAgreeListener();
        }
    }

    @Override
    public void onAccountQuickListener() {
        if(accountRegisterListener!=null)
        {
            accountRegisterListener.OnQuickLoginListener();
        }
    }

    /**
     * A forgotten-password tap maps to OnAccountForgetListener.
     */
    @Override
    public void onAccountForgetPAWListener() {
        if(accountRegisterListener!=null)
        {
            accountRegisterListener.OnAccountForgetListener();
        }
    }

    /**
     * Two-argument login; the three-argument overload below adds a code and maps to the matching
     * overload.
     */
    @Override
    public void onLoginAccountListener(String accountNmber, String passWord) {
        if(accountRegisterListener!=null)
        {
            accountRegisterListener.OnLoginAccountListener(accountNmber, passWord);
        }
    }

    @Override
    public void onLoginAccountListener(String accountNmber, String passWord, String code) {
        if(accountRegisterListener!=null) {
            accountRegisterListener.OnLoginAccountListener(accountNmber, passWord,code);
        }
    }


    /**
     * Account registration passes the account and password through unchanged.
     */
    @Override
    public void onRegAccountListener(String accountNmber, String passWord) {
        if(accountRegisterListener!=null)
        {
            accountRegisterListener.onRegAccountListener(accountNmber, passWord);
        }
    }

    /**
     * Quick-page events go only to quickRegisterListener; agreement maps to OnAgreeListener.
     */
    @Override
    public void onLoginAgreementResgiterListener() {
        if(quickRegisterListener!=null)
        {
            quickRegisterListener.OnAgreeListener();
        }
    }

    @Override
    public void onQuickLoginListener() {
        if(quickRegisterListener!=null)
        {
            quickRegisterListener.OnQuickLoginListener();
        }
    }

    /**
     * Relayed under the name onLoginRandomRegisterListener with the same account and password.
     */
    @Override
    public void onLoginQuickRegisterListener(String accountNmber, String passWord) {
        if(quickRegisterListener!=null)
        {
            quickRegisterListener.onLoginRandomRegisterListener(accountNmber, passWord);
        }
    }

    /**
     * Implemented by the host to handle a tap on the close icon.
     */
    public interface OnLoginBackListener
    {
        void onLoginBack();
    }
    public void setOnLoginBackListener(OnLoginBackListener onLoginBackListener) {
        this.onLoginBackListener = onLoginBackListener;
    }

    /**
     * Host side of the phone page. It also inherits the quick-login and agreement callbacks from
     * BaseInterface.
     */
    public interface MobileRegisterListener extends BaseInterface
    {
        /**
         *注册手机号
         */
        void onMLoginRegisterListener(String accountNmber, String passWord);

        /**
         * 获得语音验证码
         */
        void onMLoginGetVocieCodeListener();


    }
    /**
     * Replaces any earlier listener. Passing null stops phone-page events from being relayed.
     */
    public void setMobileRegisterListener(MobileRegisterListener mobileRegisterListener) {
        this.mobileRegisterListener = mobileRegisterListener;
    }

    /**
     * Host side of the account page. Login comes in two overloads, with and without a code.
     */
    public interface AccountRegisterListener extends BaseInterface
    {

        /**
         * 注册 账号
         */
        void onRegAccountListener(String accountNmber, String passWord);

        /**
         * 忘记密码
         */
        void OnAccountForgetListener();

        /**
         * 登录
         */
        void OnLoginAccountListener(String accountNmber, String passWord);

        void OnLoginAccountListener(String accountNmber, String passWord, String code);
    }

    public void setAccountRegisterListener(AccountRegisterListener accountRegisterListener) {
        this.accountRegisterListener = accountRegisterListener;
    }

    /**
     * Host side of the quick page, receiving the generated account and password on registration.
     */
    public interface QuickRegisterListener extends BaseInterface
    {
        /**
         * 注册
         */
        void onLoginRandomRegisterListener(String accountNmber, String passWord);

    }
    /**
     * Passing null stops quick-page events from being relayed.
     */
    public void setQuickRegisterListener(QuickRegisterListener quickRegisterListener) {
        this.quickRegisterListener = quickRegisterListener;
    }
}
