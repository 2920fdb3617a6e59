/*
 * Opens a titled search menu page hosting a KeywordSearchMenuFragment. When an entry is chosen, it
 * fills a caller-supplied target Intent with type, title and hint extras and starts it. The
 * launcher stores that target as a Parcelable under the same key that later holds the type string.
 */
package com.galvavia.autotel.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.ui.pool.KeywordSearchMenuFragment

/**
 * 搜索入口页面
 *
 * ## 参数说明
 * params_argument_1          页面标题
 * result_search_type         传入的Intent
 *
 * ## 传入Intent附带的参数
 * result_search_type   搜索类型
 * result_search_title  搜索名称
 * result_search_hint   搜索提示
 *
 */

class KeywordSearchMenuActivity : AtcBaseActivity() {

    /**
     * @param context
     * @param target        带参数：result_search_type\result_search_title\result_search_hint
     * @param title         页面标题
     */
    companion object Launcher {
        fun start(context: Context, target: Intent, title: String) {
            val i = Intent(context, KeywordSearchMenuActivity::class.java)
            i.putExtra("result_search_type", target)
            i.putExtra("params_argument_1", title)
            context.startActivity(i)
        }

        /**
         * These read the strings the menu callback writes, so they apply to the Intent started
         * from the menu, not to this activity's own intent.
         */
        fun getSearchType(intent: Intent): String? = intent.getStringExtra("result_search_type")
        fun getSearchHint(intent: Intent): String = intent.getStringExtra("result_search_hint")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)

        val pageTitle = intent.getStringExtra("params_argument_1")
        // Falls back to the search string resource when no title extra is given.
        title = pageTitle ?: getString(R.string.search)

        val resultIntent = intent.getParcelableExtra<Intent>("result_search_type")

        // Reuses a fragment already in the container, for example after recreation, so a second
        // one is not added.
        val menuFragment = supportFragmentManager.findFragmentById(R.id.content_layout) as? KeywordSearchMenuFragment
                ?: KeywordSearchMenuFragment.newInstance()
        // The callback writes into the parcelled target Intent and starts it from the fragment, so
        // the next page receives type, name and hint.
        menuFragment.setSearchCallback { name, hint, type ->
            resultIntent.putExtra("result_search_type", type)
            resultIntent.putExtra("result_search_type", type)
            resultIntent.putExtra("result_search_title", name)
            resultIntent.putExtra("result_search_hint", hint)

            menuFragment.startActivity(resultIntent)

        }

        // Adds the fragment only when it is new.
        if (!menuFragment.isAdded) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.content_layout, menuFragment)
                    .commit()
        }
    }


}
