/*
 * Lets the user walk a category tree that is fetched once from the categories endpoint. Clicking a
 * row either descends into that row's subcategory list or, for a category holding professional
 * keys, fetches and lists its professionals. currentNode is the level on screen, and each descent
 * links the child to its parent node. The back key can therefore climb back up and restore the
 * scroll position saved on the parent. searchCategoryId tracks the category of the level shown,
 * and parentSearchCategoryIds keeps the earlier values in step with the descent. The search box
 * appears once data has arrived and searches within the current category.
 */
package com.lorrevex.aisteps.ui.category;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.CategoryWebService;
import com.lorrevex.aisteps.rest.ProfessionalsWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.category.Category;
import com.lorrevex.aisteps.rest.entity.category.CategoryData;
import com.lorrevex.aisteps.rest.entity.category.CategoryProfessionalPkData;
import com.lorrevex.aisteps.rest.entity.professional.ProfessionalData;
import com.lorrevex.aisteps.ui.activity.BaseRoboListActivity;
import com.lorrevex.aisteps.ui.activity.ServicesSearchResultActivity;
import com.lorrevex.aisteps.ui.widgets.search.AiStepsSearchView;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import unnamed.AdapterSearchController;
import unnamed.AppLog;
import unnamed.CategoryListAdapter;
import unnamed.ItemArrayAdapter;
import unnamed.JacksonRequest;
import unnamed.ProfessionalListAdapter;
import unnamed.Searchable;
import unnamed.TreeNode;

/**
 * 所有分类Activity
 */
public class PopularCategoryActivity extends BaseRoboListActivity {
    static final String logTag = PopularCategoryActivity.class.getName();

    /**
     * 分类adapter
     */
    protected CategoryListAdapter categoryAdapter;

    /**
     * 分类服务
     */
    @Inject private CategoryWebService categoryWebService;

    /**
     * 获取分类下专家
     */
    @Inject
    private ProfessionalsWebService professionalsWebService;

    /**
     * 用户信息服务
     */
    @Inject private UserInfoWebService userInfoWebService;

    /**
     * 用户服务
     */
    @Inject private UserService userService;

    /**
     * 请求的类别ID，是其他活动提供的
     */
    Long requestedCategoryId = null;
    /**
     * Category id passed to the search screen. It starts at 0, becomes the id of each category the
     * user enters, and is restored from parentSearchCategoryIds on back.
     */
    int searchCategoryId;
    /**
     * onListItemClick pushes the previous searchCategoryId once per descent and onBackPressed pops
     * once per climb, so the top of the stack is the id of the level being returned to.
     */
    private final Deque<Integer> parentSearchCategoryIds = new ArrayDeque<Integer>();

    private boolean pending;
    /**
     * Set to true on the first category response and never reset; onCreateOptionsMenu builds the
     * search box only when it is true.
     */
    boolean hasData = false;

    /**
     * The node whose list is on screen: the response root, a subtree of it, or a professionals
     * node. It stays null until the first response arrives.
     */
    public TreeNode currentNode;

    @Override
    public void onBackPressed() {
        //返回键:
        //1 当前在根层次时返回到上一个活动
        //2 否则显示父类别
        if(currentNode == null || currentNode.isTopNode()){
            super.onBackPressed();
        }else{
            //显示当前父项的所有相邻树
            if(currentNode.getParentNode()!= null){
                currentNode = currentNode.getParentNode();
                // ArrayDeque.pop throws on an empty deque, so this check lets a climb with no
                // matching push leave searchCategoryId unchanged.
                if (!parentSearchCategoryIds.isEmpty()) {
                    searchCategoryId = parentSearchCategoryIds.pop();
                }
                // A fresh adapter is built from the parent's category list, which replaces
                // whichever category or professionals adapter was showing.
                setListAdapter(new CategoryListAdapter(this, ((CategoryData)currentNode).getCategoryList()));
                // Restores the first visible row and pixel offset that onListItemClick saved on
                // this node; for example, (12, -30) puts row 12 at the top, shifted up 30 pixels.
                getListView().setSelectionFromTop(((CategoryData)currentNode).getScrollPosition().first,((CategoryData)currentNode).getScrollPosition().second);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_category);
        getActionBar().setTitle(getString(R.string.category_all));

        // requestedCategoryId stays null when the caller names no category, and because the extra
        // is only read when present, its default value is never used.
        if (getIntent().hasExtra("EXTRA_CATEGORY_ID")) {
            requestedCategoryId = getIntent().getLongExtra("EXTRA_CATEGORY_ID", -2L);
        }
        pending = false;
        categoryAdapter = new CategoryListAdapter(this, new ArrayList<Category>());
        setListAdapter(categoryAdapter);

        Response.Listener<CategoryData> responseListener = new Response.Listener<CategoryData>() {
            public void onResponse(CategoryData response) {
                setProgressBarIndeterminateVisibility(false);
                currentNode =  response;
                //如果指定了请求的类别，则显示该类别的子类别
                if (requestedCategoryId != null) {
                    // 如果指定类别id, 那么使用与给定树id对应的树 :
                    for(Category popularCategory : response.getCategoryList()){
                        // The int id is compared numerically with the unboxed Long. The first
                        // match that has a subtree wins; a match without one is skipped, and if
                        // none qualifies the root stays shown.
                        if(popularCategory.getCategoryId() == requestedCategoryId){
                            if(popularCategory.getCategoryData() != null){
                                currentNode = popularCategory.getCategoryData();
                                // The requested category becomes the search scope without any push
                                // onto parentSearchCategoryIds.
                                searchCategoryId = popularCategory.getCategoryId();
                                break;
                            }
                        }
                    }
                }
                //显示当前树的列表
                categoryAdapter.setItems(((CategoryData)currentNode).getCategoryList());

                // Rebuilding the menu once is enough, because later responses find hasData already
                // true and the search box already in place.
                if (!hasData) {
                    hasData = true;
                    // 数据到达后重建菜单，以显示搜索框
                    invalidateOptionsMenu();
                }
            };
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays empty and hasData stays false, so no search box
                // appears.
                setProgressBarIndeterminateVisibility(false);
                AppLog.error(logTag,"getPopularCategoryList",error);
            };
        };

        // 加载期间显示进度
        setProgressBarIndeterminateVisibility(true);
        // The request carries the language and customer key from the category service's injected
        // services and goes onto that service's request queue. The result arrives in
        // responseListener.
        Uri.Builder builder = Uri.parse("https://api.catalog.example/rvil/rest/categories.php?format=json").buildUpon();
        builder.appendQueryParameter("lang", categoryWebService.languageService.getLanguage());
        builder.appendQueryParameter("customer_pk", categoryWebService.userService.getCustomerPk());
        String url = builder.build().toString();
        JacksonRequest<CategoryData> request =
                new JacksonRequest<>(url, CategoryData.class, responseListener, errorListener);
        Log.i(categoryWebService.logTag, request.toString());
        categoryWebService.requestQueue.add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before data arrives only the superclass menu is built; the response's
        // invalidateOptionsMenu call is what brings this branch into play.
        if (hasData) {
            getMenuInflater().inflate(R.menu.menu_fragment_searchview, menu);
            AdapterSearchController<Searchable> searchController =
                    new AdapterSearchController<Searchable>() {
                        @Override
                        public final ItemArrayAdapter<Searchable> getAdapter() {
                            // Casts whatever adapter is on screen when it is called, so filtering
                            // acts on the category list or the professionals list, whichever is
                            // current.
                            return (ItemArrayAdapter<Searchable>)getListAdapter();
                        }

                        @Override
                        public final void onFilterResult(String filterText) {
                            Intent intent = new Intent(PopularCategoryActivity.this,
                                    ServicesSearchResultActivity.class);
                            // searchCategoryId is read when the query is submitted, so the search
                            // covers the level shown at that moment, not the level shown when the
                            // menu was built.
                            intent.putExtra("EXTRA_CATEGORY_ID", searchCategoryId);
                            intent.putExtra("EXTRA_SEARCH", filterText);
                            startActivity(intent);
                        }
            };

            AiStepsSearchView searchView = (AiStepsSearchView)menu.findItem(R.id.searchView).
                    getActionView();
            searchView.setQueryHint(getString(R.string.services_search_box_hint));
            searchView.setQueryListener(searchController);
            searchView.setActivity(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A professionals list is a leaf too: its rows open the professional themselves.
        if (currentNode.isLeaf()) return;
         // 保存当前滚动位置
        View view = getListView().getChildAt(0);
        // The position is saved on the node being left so that onBackPressed can restore it. top
        // is the first child's offset from the list's top edge, or 0 when no row is laid out.
        int index = getListView().getFirstVisiblePosition();
        int top = (view == null) ? 0 : (view.getTop());
        ((CategoryData)currentNode).setScrollPosition(new Pair<Integer, Integer>(index,top));

        // Leaf nodes ignore clicks.
        if(!currentNode.isLeaf()){
            //查找所选类别
            Category sc = ((CategoryData)currentNode).getCategoryList().get(position);
            // searchCategoryId is overwritten before it is known whether the row can be entered,
            // so the old value is kept here for the push or for the restore below.
            int parentSearchCategoryId = searchCategoryId;
            searchCategoryId = sc.getCategoryId();
            //获取所选树的下一个类别
            CategoryData hijoCategory = sc.getCategoryData();
            if(hijoCategory != null){
                // 将所选子树设为当前节点，显示其所有子类别
                hijoCategory.setParentNode(currentNode);
                parentSearchCategoryIds.push(parentSearchCategoryId);
                currentNode = hijoCategory;
                setListAdapter(new CategoryListAdapter(this, ((CategoryData)currentNode).getCategoryList()));
            }else{
                //获取当前类别下的专业人士
                final CategoryProfessionalPkData professionalCategory = sc.getProfessionalData();

                // A null or empty key list falls through to the toast branch and sends no request.
                if(professionalCategory != null &&  professionalCategory.getPkList() != null
                        && professionalCategory.getPkList().size() > 0){
                    // 将所选类别的专业人士节点设为当前节点
                    professionalCategory.setParentNode(currentNode);
                    parentSearchCategoryIds.push(parentSearchCategoryId);
                    // currentNode switches before the request returns, so pressing back during
                    // loading already climbs to the parent.
                    currentNode = professionalCategory;//显示专业人士

                    int categoryId = sc.getCategoryId();

                    AppLog.debug("categoryId",String.valueOf(categoryId));
                    // 加载期间显示进度
                    setProgressBarIndeterminateVisibility(true);
                    Response.Listener<ProfessionalData> professionalsListener =
                            new Response.Listener<ProfessionalData>() {
                                public void onResponse(ProfessionalData response) {
                                    setProgressBarIndeterminateVisibility(false);
                                    // Drops a response that arrives after the user has left this
                                    // node, for example by pressing back, so it cannot replace the
                                    // list now shown.
                                    if (currentNode != professionalCategory) return;
                                    setListAdapter(new ProfessionalListAdapter(PopularCategoryActivity.this, response.getProfessionalList()));
                                };
                            };
                    Response.ErrorListener professionalsErrorListener =
                            new Response.ErrorListener() {
                                public void onErrorResponse(VolleyError error) {
                                    // On failure the node stays current while the earlier category
                                    // list remains on screen.
                                    setProgressBarIndeterminateVisibility(false);
                                    AppLog.error(logTag,"getProfessionalsByCategory",error);
                                };
                    };
                    // For example, categoryId 42 yields the parameters format=json, type=pro,
                    // category=42, my_customer_pk and api_version=2.
                    Uri.Builder builder = Uri.parse("https://api.catalog.example/rvil/rest/search.php?format=json")
                            .buildUpon();
                    builder.appendQueryParameter("type", "pro");
                    // -1 表示不按类别过滤
                    if (categoryId != -1) {
                        builder.appendQueryParameter("category", String.valueOf(categoryId));
                    }
                    builder.appendQueryParameter("my_customer_pk", professionalsWebService.userService.getCustomerPk());
                    builder.appendQueryParameter("api_version", "2");
                    String url = builder.build().toString();
                    JacksonRequest<ProfessionalData> request = new JacksonRequest<>(url, ProfessionalData.class,
                            professionalsListener, professionalsErrorListener);
                    Log.i(professionalsWebService.tag, request.toString());
                    AppLog.debug("getProfessionalsByCategory", url);
                    professionalsWebService.requestQueue.add(request);
                }else{
                    // The node stays, so the search stays within it too.
                    searchCategoryId = parentSearchCategoryId;
                    Toast.makeText(this,getString(R.string.no_professionals_cat),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
