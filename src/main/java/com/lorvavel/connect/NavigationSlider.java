/*
 * Drawer-based host activity that shows one content fragment at a time in R.id.frame. onCreate
 * picks the first fragment from the intent's activity extra; otherwise, on a fresh start, it loads
 * the fragment for drawer position 0. Drawer selections set the static navItemIndex and
 * CURRENT_TAG. loadHomeFragment then uses them to pick the title, the checked menu item and the
 * fragment, so both must be updated before it is called. Back closes the drawer, returns from the
 * three secondary drawer screens to home, and on home asks whether to leave the app.
 */
package com.lorvavel.connect;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvavel.luckydraw.LuckyDraw;
import com.lorvavel.luckydraw.TermsConditions;
import com.utils.SharedPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

public class NavigationSlider extends CommonActivity implements View.OnClickListener {
    private Toolbar toolbar;
    public static final String TAG_TERMS_CONDITION = "terms_condition";
    // index to identify current nav menu item
    public static int navItemIndex = 0;

    // tags used to attach the fragments
    public static final String TAG_LUCKY_DRAW = "lucky_draw";
    /**
     * Each fragment is placed in R.id.frame under one of these tags, and onBackPressed finds the
     * visible screen by looking these tags up.
     */
    public static final String TAG_PRODUCT_VERIFY = "product_verify";
    public static final String TAG_PROFILE = "settings";
    private static final String TAG_ADD_UPC = "add_upc";
    private static final String TAG_HOME = "home";
    private static final String TAG_MONTHLY_LUCKY_DRAW = "mothly_lucky_draw";
    private static final String TAG_LUCKY_DRAW_LIST = "lucky_draw_list";
    /**
     * Static, like navItemIndex, so it is shared by all instances and survives activity recreation
     * within the process; loadHomeFragment looks the current fragment up by this tag.
     */
    public static String CURRENT_TAG = TAG_HOME;

    // toolbar titles respected to selected nav menu item
    private String[] activityTitles;

    private boolean shouldLoadHomeFragOnBackPress = true;
    /**
     * Main-thread handler created in onCreate; loadHomeFragment posts the fragment swap through
     * it.
     */
    private Handler mHandler;
    private SharedPrefs mSharedPrefs;

    // login user profile info
    private String urlProfileImg = "";

    //UI references
    private Button bt_edit_profile;
    private CircleImageView imgProfile;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private View navHeader;
    private TextView txtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mHandler = new Handler();
        mSharedPrefs = new SharedPrefs(this);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The name, image and edit button live in the NavigationView's first header, so they are
        // looked up there rather than in the activity layout.
        navHeader = navigationView.getHeaderView(0);
        txtName = (TextView) navHeader.findViewById(R.id.name);
        bt_edit_profile = (Button) navHeader.findViewById(R.id.bt_edit_profile);
        imgProfile = (CircleImageView) navHeader.findViewById(R.id.img_profile);

        imgProfile.setOnClickListener(this);
        bt_edit_profile.setOnClickListener(this);

        // load toolbar titles from string resources
        activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);

        // The extra chooses the first screen; matching ignores case, and a null or unknown value
        // falls through to the final branch.
        String activity = getIntent().getStringExtra("activity");

        loadNavHeader();
        // Header and drawer listener are set up before any fragment is loaded.
        setUpNavigationView();

        if (!isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_alert));
        }

        // These branches set the title and fragment directly and leave navItemIndex and
        // CURRENT_TAG unchanged. Example: "AddUPCFragment" shows the title activityTitles[1] and
        // puts AddUPCFragment under TAG_ADD_UPC.
        if (activity != null && activity.equalsIgnoreCase("AddUPCFragment")) {
            getSupportActionBar().setTitle(activityTitles[1]);
            AddUPCFragment addUPCFragment = new AddUPCFragment();
            getLoadFragment(addUPCFragment, TAG_ADD_UPC);
        } else if (activity != null && activity.equalsIgnoreCase("HomeFragment")) {
            getSupportActionBar().setTitle(activityTitles[0]);
            HomeFragment homeFragment = new HomeFragment();
            getLoadFragment(homeFragment, TAG_HOME);
        } else if (activity != null && activity.equalsIgnoreCase("LuckyDraw")) {
            getSupportActionBar().setTitle("Lucky Draw");
            LuckyDraw luckyDraw = new LuckyDraw();
            getLoadFragment(luckyDraw, TAG_LUCKY_DRAW);
        } else if (activity != null && activity.equalsIgnoreCase("ProductVerify")) {
            getSupportActionBar().setTitle("Product Verify");
            String productCode=getIntent().getStringExtra("productCode");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ProductVerifyFragment fragment = new ProductVerifyFragment();
            // productCode goes into the fragment's arguments only when it is non-empty; otherwise
            // ProductVerifyFragment gets no arguments.
            if(productCode!=null && !TextUtils.isEmpty(productCode)){
                Bundle args = new Bundle();
                args.putString("productCode", productCode);
                fragment.setArguments(args);
            }
            fragmentTransaction.replace(R.id.frame, fragment, TAG_PRODUCT_VERIFY);
            // commitAllowingStateLoss lets the commit run even after state has been saved, but the
            // change is lost if the activity is then restored.
            fragmentTransaction.commitAllowingStateLoss();
        } else if (activity != null && activity.equalsIgnoreCase("termscondition")) {
            getSupportActionBar().setTitle("Terms Condition");
            String title = getIntent().getStringExtra("title");
            String url = getIntent().getStringExtra("url");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            TermsConditions termsConditions = new TermsConditions();
            // title is passed along only when url is non-empty, even if title itself is null.
            if(url!=null && !TextUtils.isEmpty(url)){
                Bundle args = new Bundle();
                args.putString("title", title);
                args.putString("url", url);
                termsConditions.setArguments(args);
            }
            fragmentTransaction.replace(R.id.frame, termsConditions, TAG_TERMS_CONDITION);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (savedInstanceState == null) {
            navItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            loadHomeFragment();
        }
    }

    /**
     * Snackbar.
     */
    public void showSnackbar(String msg) {
        // Anchored on the drawer layout, so it works whichever fragment is shown.
        Snackbar.make(drawer, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Navigation load header
     */
    private void loadNavHeader() {
        String userName = mSharedPrefs.getfname("fname");
        // An empty stored name shows "no name" instead.
        if (!userName.equalsIgnoreCase("")) txtName.setText(userName);
        else txtName.setText("no name");

        String userImage = mSharedPrefs.getProfileImage("image");
        // Without a stored image URL the header keeps the image from its layout.
        if (!TextUtils.isEmpty(userImage)) {
            urlProfileImg = userImage;
            // Glide loads the image asynchronously into the circular header view with a
            // cross-fade.
            Glide.with(this).load(urlProfileImg)
                    .crossFade().into(imgProfile);
        }
    }

    /**
     * Navigate home
     */
    private void loadHomeFragment() {
        // selecting appropriate nav menu item
        selectNavMenu();
        // set toolbar title
        setToolbarTitle();

        // if user select the current navigation menu again, don't do anything
        // just close the navigation drawer
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            drawer.closeDrawers();
            return;
        }

        // The swap is posted to the handler instead of running inline, so it runs after this call
        // returns and after the drawer has begun closing below.
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = getHomeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // Tagged with CURRENT_TAG so the lookup at the top of this method finds it on the
                // next call.
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // add the fragment change to the message queue
        mHandler.post(mPendingRunnable);
        drawer.closeDrawers();
        // Asks for the options menu to be rebuilt; onCreateOptionsMenu here adds no items.
        invalidateOptionsMenu();
    }

    /**
     * Load Fragment
     */
    public void getLoadFragment(Fragment frag, String TAG) {
        // Replaces the content directly and does not touch navItemIndex, CURRENT_TAG or the
        // checked menu item. No back-stack entry is added, so Back is handled only by
        // onBackPressed.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.frame, frag, TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private Fragment getHomeFragment() {
        // Example: navItemIndex 2 gives ThisMonthLDFragment; any value outside 0 to 3 falls back
        // to HomeFragment.
        switch (navItemIndex) {
            case 0:
                HomeFragment homeFragment = new HomeFragment();
                return homeFragment;
            case 1:
                AddUPCFragment addUPCFragment = new AddUPCFragment();
                return addUPCFragment;
            case 2:
                ThisMonthLDFragment thisMonthLDFragment = new ThisMonthLDFragment();
                return thisMonthLDFragment;
            case 3:
                AllLDFragment allLDFragment = new AllLDFragment();
                return allLDFragment;
            default:
                return new HomeFragment();
        }
    }

    private void setToolbarTitle() {
        // activityTitles needs an entry for each navItemIndex value in use, 0 to 3, or this throws
        // ArrayIndexOutOfBoundsException.
        getSupportActionBar().setTitle(activityTitles[navItemIndex]);
    }

    private void selectNavMenu() {
        // Checks the menu item at position navItemIndex, so the menu order must match the indices
        // assigned in the listener.
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // Each drawer entry maps to an index, used by getHomeFragment, setToolbarTitle
                    // and selectNavMenu, and to the tag its fragment is stored under.
                    case R.id.home:
                        navItemIndex = 0;
                        CURRENT_TAG = TAG_HOME;
                        break;
                    case R.id.nav_add_upc:
                        navItemIndex = 1;
                        CURRENT_TAG = TAG_ADD_UPC;
                        break;
                    case R.id.nav_monthly_lucky_draw:
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_MONTHLY_LUCKY_DRAW;
                        break;
                    case R.id.nav_lucky_draw_list:
                        navItemIndex = 3;
                        CURRENT_TAG = TAG_LUCKY_DRAW_LIST;
                        break;
                    // Logout removes the stored user keys and starts AddNumber; navItemIndex and
                    // CURRENT_TAG keep their previous values for the loadHomeFragment call that
                    // still follows.
                    case R.id.nav_log_out:
                        SharedPreferences shrd;
                        shrd = getSharedPreferences("Lorvavel", MODE_PRIVATE);
                        shrd.edit().remove("UserId").apply();
                        shrd.edit().remove("fname").apply();
                        shrd.edit().remove("mobile").apply();
                        shrd.edit().remove("image").apply();
                        startActivity(new Intent(NavigationSlider.this, AddNumber.class));
                        finish();
                        break;
                    default:
                        navItemIndex = 0;
                        CURRENT_TAG = TAG_HOME;
                        break;
                }

                //Checking if the item is in checked state or not, if not make it in checked state
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                menuItem.setChecked(true);
                // Reloads using the index and tag just set; choosing the item that is already
                // shown only closes the drawer.
                loadHomeFragment();
                return true;
            }
        });


        // Links the toolbar's drawer icon to the drawer; the open and close overrides only call
        // through to the base class.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);

        // Makes the toolbar icon match whether the drawer is currently open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the Back press, and nothing else happens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }
        // Each lookup returns null when no fragment with that tag is attached; the isVisible
        // checks below then find the fragment that is shown.
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
        AddUPCFragment addUPCFragment = (AddUPCFragment) getSupportFragmentManager().findFragmentByTag(TAG_ADD_UPC);
        ThisMonthLDFragment thisMonthLDFragment = (ThisMonthLDFragment) getSupportFragmentManager().findFragmentByTag(TAG_MONTHLY_LUCKY_DRAW);
        AllLDFragment allLDFragment = (AllLDFragment) getSupportFragmentManager().findFragmentByTag(TAG_LUCKY_DRAW_LIST);

        // Example: on AddUPCFragment, Back returns to home; on home it asks before exiting; on
        // lucky draw, product verify, terms or profile it falls to the default handling.
        if (homeFragment != null && homeFragment.isVisible()) {
            getBackAlert();
        } else if (addUPCFragment != null && addUPCFragment.isVisible()) {
            getCurrentFragment();
        } else if (thisMonthLDFragment != null && thisMonthLDFragment.isVisible()) {
            getCurrentFragment();
        } else if (allLDFragment != null && allLDFragment.isVisible()) {
            getCurrentFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * GetCurrent Fragment
     */
    public void getCurrentFragment() {
        // Resets to position 0 and reuses loadHomeFragment, so the home fragment loads and its
        // menu item is checked.
        navItemIndex = 0;
        CURRENT_TAG = TAG_HOME;
        loadHomeFragment();
    }

    /**
     * Back Alert
     */
    private void getBackAlert() {
        // Custom two-button dialog with a transparent background and no title; the title feature
        // is requested before setContentView.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.toast_home_back);
        Button btn_no = (Button) dialog.findViewById(R.id.home_no_BT);
        Button btn_yes = (Button) dialog.findViewById(R.id.home_yes_BT);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes opens the launcher home screen in a new, cleared task, finishes this
                // activity and ends the process.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                System.exit(0);
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No only dismisses the dialog and leaves the user on home.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; returning true still lets the menu be shown.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The header image and the edit button both close the drawer and open SettingsFragment
        // under TAG_PROFILE; navItemIndex is left unchanged.
        switch (v.getId()) {
            case R.id.img_profile:
                drawer.closeDrawers();
                getSupportActionBar().setTitle("User Profile");
                SettingsFragment setFragment = new SettingsFragment();
                getLoadFragment(setFragment, TAG_PROFILE);
                break;
            case R.id.bt_edit_profile:
                drawer.closeDrawers();
                getSupportActionBar().setTitle("User Profile");
                SettingsFragment profileFragment = new SettingsFragment();
                getLoadFragment(profileFragment, TAG_PROFILE);
                break;
        }
    }
}
