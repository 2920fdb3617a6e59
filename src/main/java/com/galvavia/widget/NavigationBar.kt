/*
 * Builds a navigation bar. The bar inflates a fixed toolbar layout into itself and configures it
 * once from XML attributes in initAttributes. Each constructor inflates that layout, binds every
 * child view to a field and then calls initAttributes, so the fields are ready before any
 * attribute is applied. Children added to the bar from outside are redirected by addView into the
 * inner CoordinatorLayout, where contentPadding is folded into their margins. The three action
 * buttons are styled together by the setActionXxx methods. In wave background mode, waveAnimator
 * is created here and must be started, paused, resumed and cancelled through this class.
 */
package com.galvavia.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.annotation.Px
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ViewSwitcher
import com.galvavia.autotel.R
import com.galvavia.autotel.typeface.IconFont
import com.zzwx.log.Logger
import com.zzwx.utils.DateFormatUtils.BitmapUtils
import com.galvavia.support.TimeUtils

class NavigationBar : FrameLayout {

    companion object

    /**
     * Created only when navBackgroundMode is Wave, so the wave start, pause and resume calls do
     * nothing in any other mode.
     */
    private var waveAnimator: WaveAnimator? = null
    private var hasCustomView = false
    /**
     * Navigation button mode as an int. It is read from backAction, replaced by setNavActionMode
     * with an enum ordinal, and reset to 0 by setNavButtonDrawable. The value 2 suppresses the
     * navigation icon in initAttributes.
     */
    var mNavButtonMode = 0
        private set
    /**
     * Raw string from the onBackAction attribute. Nothing in this class acts on it; it is only
     * handed out by getBackActionFun.
     */
    private var backActionFunc: String? = null
    /**
     * Set once a custom title layout has been inflated. While it is true, setSubTitle and the
     * subtitle attributes leave the built-in subtitle alone.
     */
    private var hasCustomTitle = false
    /**
     * Extra insets from the nbPadding attributes. They are not applied as view padding; addView
     * adds them to the margins of children placed in the container.
     */
    private var contentPadding = Rect()

    private val appBarLayout: AppBarLayout
    private val coordinatorLayout: CoordinatorLayout
    var mToolbar: Toolbar
        private set
    private val titleContainer: ViewGroup
    private val summaryTitleView: AppCompatTextView
    private val subTitleView: AppCompatTextView
    private val leftButton: IconButton
    private val rightButton: IconButton
    private val rightIconButton: IconButton
    private val leftMenuSwitcher: ViewSwitcher
    private val leftActionCheckboxLayout: FrameLayout
    private val leftCheckBox: AppCompatCheckBox
    private val searchView: SearchView
    private val navigationSwitcher: ViewSwitcher
    private val customViewStub: ViewStub

    /**
     * Last navigation icon resource applied, or null when none. setNavigationIconVisible(true)
     * restores the icon from this value after it has been hidden.
     */
    private var navIconResId: Int? = null

    /**
     * The inner CoordinatorLayout that receives all children added through addView, rather than
     * the FrameLayout itself.
     */
    val containerView: CoordinatorLayout
        get() {
            return coordinatorLayout
        }

    var customTitleView: View? = null
        private set

    var customView: View? = null
        private set

    constructor(context: Context) : super(context) {
        // Gives the bar a fixed id only when none was set in XML or code, so an explicit id is
        // never overwritten.
        if (id == View.NO_ID) {
            id = R.id.nav_bar
        }
        // Inflated with attachToRoot false and then added through super.addView. This bypasses the
        // overridden addView, which would otherwise forward into containerView before
        // coordinatorLayout is assigned.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_navigation_bar, this, false)
        super.addView(view, -1, view.layoutParams)
        appBarLayout = view.findViewById(R.id.appBarLayout)
        coordinatorLayout = view.findViewById(R.id.coordinator)
        // Lookups from here on run on this view. That works because the inflated layout is already
        // attached by the previous line.
        mToolbar = findViewById(R.id.toolbar)
        titleContainer = findViewById(R.id.title_content_view)
        summaryTitleView = findViewById(R.id.unused_summaryTitleTextView)
        subTitleView = findViewById(R.id.subTitleTextView)
        leftButton = findViewById(R.id.left_button)
        rightButton = findViewById(R.id.right_button)
        rightIconButton = findViewById(R.id.right_icon_view)
        leftMenuSwitcher = findViewById(R.id.left_menu_switcher)
        leftActionCheckboxLayout = findViewById(R.id.left_action_checkbox_layout)
        leftCheckBox = findViewById(R.id.left_checkbox)
        searchView = findViewById(R.id.nav_search_view)
        navigationSwitcher = findViewById(R.id.navigation_bar_switcher)
        customViewStub = findViewById(R.id.custom_navigation_bar_stub)
        // Called last, because attribute handling touches most of the fields assigned above.
        initAttributes(null)
    }

    /**
     * Same setup as the one-argument constructor, but the XML attributes are passed on to
     * initAttributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (id == View.NO_ID) {
            id = R.id.nav_bar
        }
        val view = LayoutInflater.from(context).inflate(R.layout.layout_navigation_bar, this, false)
        super.addView(view, -1, view.layoutParams)
        appBarLayout = view.findViewById(R.id.appBarLayout)
        coordinatorLayout = view.findViewById(R.id.coordinator)
        mToolbar = findViewById(R.id.toolbar)
        titleContainer = findViewById(R.id.title_content_view)
        summaryTitleView = findViewById(R.id.unused_summaryTitleTextView)
        subTitleView = findViewById(R.id.subTitleTextView)
        leftButton = findViewById(R.id.left_button)
        rightButton = findViewById(R.id.right_button)
        rightIconButton = findViewById(R.id.right_icon_view)
        leftMenuSwitcher = findViewById(R.id.left_menu_switcher)
        leftActionCheckboxLayout = findViewById(R.id.left_action_checkbox_layout)
        leftCheckBox = findViewById(R.id.left_checkbox)
        searchView = findViewById(R.id.nav_search_view)
        navigationSwitcher = findViewById(R.id.navigation_bar_switcher)
        customViewStub = findViewById(R.id.custom_navigation_bar_stub)
        initAttributes(attrs)
    }

    /**
     * Same setup again, with a default style attribute forwarded to the FrameLayout constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (id == View.NO_ID) {
            id = R.id.nav_bar
        }
        val view = LayoutInflater.from(context).inflate(R.layout.layout_navigation_bar, this, false)
        super.addView(view, -1, view.layoutParams)
        appBarLayout = view.findViewById(R.id.appBarLayout)
        coordinatorLayout = view.findViewById(R.id.coordinator)
        mToolbar = findViewById(R.id.toolbar)
        titleContainer = findViewById(R.id.title_content_view)
        summaryTitleView = findViewById(R.id.unused_summaryTitleTextView)
        subTitleView = findViewById(R.id.subTitleTextView)
        leftButton = findViewById(R.id.left_button)
        rightButton = findViewById(R.id.right_button)
        rightIconButton = findViewById(R.id.right_icon_view)
        leftMenuSwitcher = findViewById(R.id.left_menu_switcher)
        leftActionCheckboxLayout = findViewById(R.id.left_action_checkbox_layout)
        leftCheckBox = findViewById(R.id.left_checkbox)
        searchView = findViewById(R.id.nav_search_view)
        navigationSwitcher = findViewById(R.id.navigation_bar_switcher)
        customViewStub = findViewById(R.id.custom_navigation_bar_stub)
        initAttributes(attrs)
    }


    fun getBackActionFun(): String? {
        return backActionFunc
    }

    /**
     * Applies the styleable NavigationBar attributes to the inflated views. Text colour, size and
     * alignment start from defaults and are overwritten only when attrs is non-null. The title
     * styling and setTitle at the end run in both cases. Several steps depend on order. The
     * toolbar background is set before isBackgroundLight samples it for fallback colours. Custom
     * title inflation sets hasCustomTitle before the subtitle block checks it. Padding is read
     * before any later addView uses it.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        var alignment = Gravity.CENTER
        var textColor = Color.WHITE
        var textSize = TimeUtils.convertDpToPxWithSystemDensity(18).toFloat()
        var title = ""
        // Without attrs, no TypedArray is obtained. The method then only applies the default title
        // size, colour and centre gravity and clears the title.
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar)
            textColor = ta.getColor(R.styleable.NavigationBar_summaryTextColor, Color.WHITE)
            textSize = ta.getDimension(R.styleable.NavigationBar_summaryTextSize, textSize)
            alignment = ta.getInt(R.styleable.NavigationBar_summaryAlign, alignment)
            mNavButtonMode = ta.getInt(R.styleable.NavigationBar_backAction, mNavButtonMode)
            if (ta.hasValue(R.styleable.NavigationBar_nbToolbarBackground)) {
                mToolbar.background = ta.getDrawable(R.styleable.NavigationBar_nbToolbarBackground)
            }
            if (ta.hasValue(R.styleable.NavigationBar_nbBackground)) {
                containerView.background = ta.getDrawable(R.styleable.NavigationBar_nbBackground)
            }
            // Elevation is only read on API 21 and above, because View.elevation does not exist
            // before then.
            if (ta.hasValue(R.styleable.NavigationBar_nbElevation) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val pxValue = ta.getDimension(R.styleable.NavigationBar_nbElevation, mToolbar.elevation)
                appBarLayout.targetElevation = pxValue
            }
            val customTitleId = ta.getResourceId(R.styleable.NavigationBar_customSummaryView, -1)
            if (customTitleId != -1) {
                // Inflates the custom title layout into titleContainer. It then hides the built-in
                // title and subtitle and marks hasCustomTitle, so later subtitle handling is
                // skipped.
                customTitleView = View.inflate(context, customTitleId, titleContainer)
                val titleLayoutParams = customTitleView?.layoutParams
                titleLayoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                summaryTitleView.visibility = View.GONE
                subTitleView.visibility = View.GONE
                hasCustomTitle = true
            }

            val showSummary = ta.getBoolean(R.styleable.NavigationBar_showSummary, true)
            // showSummary false reverses the custom title: the custom view is hidden and the
            // built-in title and subtitle are shown again.
            if (!showSummary) {
                customTitleView?.visibility = View.GONE
                summaryTitleView.visibility = View.VISIBLE
                subTitleView.visibility = View.VISIBLE
            }
            backActionFunc = ta.getString(R.styleable.NavigationBar_onBackAction)
            title = ta.getString(R.styleable.NavigationBar_summaryText) ?: ""
            // Mode 2 means no navigation icon. Any other mode uses the backIcon attribute or a
            // default chevron, and keeps the id so the icon can be restored after the search view
            // loses focus.
            if (mNavButtonMode != 2) {
                val iconDrawable = ta.getResourceId(R.styleable.NavigationBar_backIcon, R.drawable.ic_chevron_left_black_24dp)
                mToolbar.setNavigationIcon(iconDrawable)
                navIconResId = iconDrawable
            } else {
                mToolbar.navigationIcon = null
            }

            if (!hasCustomTitle) {
                val subTitleText = ta.getString(R.styleable.NavigationBar_subTitle)
                if (!TextUtils.isEmpty(subTitleText)) {
                    subTitleView.visibility = View.VISIBLE
                    subTitleView.text = subTitleText
                } else {
                    subTitleView.visibility = View.GONE
                    subTitleView.text = ""
                }
                if (ta.hasValue(R.styleable.NavigationBar_subTitleTextColor)) {
                    val color = ta.getColor(R.styleable.NavigationBar_subTitleTextColor, ContextCompat.getColor(context, R.color.colorGrayDD))
                    subTitleView.setTextColor(color)
                }
                if (ta.hasValue(R.styleable.NavigationBar_subTitleTextSize)) {
                    val subTitleTextSize = ta.getDimension(R.styleable.NavigationBar_subTitleTextSize, TimeUtils.convertDpToPxWithSystemDensity(12).toFloat())
                    subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize)
                }
            }

            // The button sizes are always applied, using the attribute value or a default, even
            // when the attribute is absent. The colour setters below run only when their attribute
            // is present.
            setActionIconSize(ta.getDimension(R.styleable.NavigationBar_actionIconSize, TimeUtils.convertDpToPxWithSystemDensity(23).toFloat()), 0)
            setActionFallbackTextSize(ta.getDimension(R.styleable.NavigationBar_actionIconSize2, TimeUtils.convertDpToPxWithSystemDensity(14).toFloat()), 0)
            if (ta.hasValue(R.styleable.NavigationBar_actionIconTextColor)) {
                // The default colour is only a fallback for getColor. It depends on whether the
                // left half of the toolbar background samples as light.
                setActionNormalTextColor(ta.getColor(R.styleable.NavigationBar_actionIconTextColor, if (isBackgroundLight(false)) ContextCompat.getColor(context, R.color.colorGray44) else Color.WHITE))
            }
            if (ta.hasValue(R.styleable.NavigationBar_actionIconTextColorPressed)) {
                setActionPressedTextColor(ta.getColor(R.styleable.NavigationBar_actionIconTextColorPressed, if (isBackgroundLight(false)) ContextCompat.getColor(context, R.color.colorGray33) else ContextCompat.getColor(context, R.color.colorGrayDD)))
            }
            if (ta.hasValue(R.styleable.NavigationBar_leftActionType)) {
                val leftActionDisplayedChild = ta.getInt(R.styleable.NavigationBar_leftActionType, 0)
                // Copies this bar's own visibility onto the switcher, then shows the child chosen
                // by leftActionType.
                leftMenuSwitcher.visibility = visibility
                leftMenuSwitcher.displayedChild = leftActionDisplayedChild
            }
            if (ta.hasValue(R.styleable.NavigationBar_leftCheckedIcon)) {
                val iconId = ta.getResourceId(R.styleable.NavigationBar_leftCheckedIcon, 0)
                leftCheckBox.setButtonDrawable(iconId)
            }
            if (ta.hasValue(R.styleable.NavigationBar_leftCheckedText)) {
                val text = ta.getString(R.styleable.NavigationBar_leftCheckedText)
                leftCheckBox.text = text
            }
            if (ta.hasValue(R.styleable.NavigationBar_leftCheckedTextColor)) {
                val textColor1 = ta.getColor(R.styleable.NavigationBar_leftCheckedTextColor, if (isBackgroundLight(false)) ContextCompat.getColor(context, R.color.colorGray44) else Color.WHITE)
                leftCheckBox.setTextColor(textColor1)
            }
            if (ta.hasValue(R.styleable.NavigationBar_leftCheckedTextSize)) {
                val leftTextSize = ta.getDimension(R.styleable.NavigationBar_leftCheckedTextSize, 0f)
                // Sizes of zero or below are ignored, so the checkbox keeps its theme text size.
                if (leftTextSize > 0) {
                    leftCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize)
                }
            }
            // A missing or blank leftActionIcon hides the left switcher when it is showing its
            // button child.
            setLeftActionText(ta.getString(R.styleable.NavigationBar_leftActionIcon))
            var actionString = ta.getString(R.styleable.NavigationBar_actionText)
            actionString = actionString?.trim()
            if (!TextUtils.isEmpty(actionString)) {
                // "primary|advanced"
                val actions = actionString!!.split("|")
                if (actions.isNotEmpty()) {
                    setPrimaryActionText(actions[0])
                } else {
                    rightButton.visibility = View.GONE
                }
                if (actions.size > 1) {
                    setAdvancedActionText(actions[1])
                } else {
                    rightIconButton.visibility = View.GONE
                }
            } else {
                // With no action text at all, both right-side buttons start hidden.
                rightButton.visibility = View.GONE
                rightIconButton.visibility = View.GONE
            }
            if (ta.hasValue(R.styleable.NavigationBar_actionBackgroundColor)) {
                // Right-side fallbacks sample the right half of the toolbar background, unlike the
                // text colour fallbacks above.
                this.setActionNormalBackgroundColor(ta.getColor(R.styleable.NavigationBar_actionBackgroundColor, if (isBackgroundLight(true)) ContextCompat.getColor(context, R.color.colorGray55) else Color.WHITE))
            }
            if (ta.hasValue(R.styleable.NavigationBar_actionBackgroundColorPressed)) {
                setActionPressedBackground(ta.getColor(R.styleable.NavigationBar_actionBackgroundColorPressed, if (isBackgroundLight(true)) ContextCompat.getColor(context, R.color.colorGray33) else Color.WHITE))
            }
            // The ViewStub is inflated here when a layout is given. setCustomView(Int) will then
            // not inflate it again, because customView is already set.
            if (ta.hasValue(R.styleable.NavigationBar_customNavigationLayout)) {
                val customLayout = ta.getResourceId(R.styleable.NavigationBar_customNavigationLayout, 0)
                if (customLayout != 0) {
                    customViewStub.layoutResource = customLayout
                    customView = customViewStub.inflate()
                    hasCustomView = true
                }
            }
            if (ta.hasValue(R.styleable.NavigationBar_navigationDisplayedChild)) {
                val childIndex = ta.getInt(R.styleable.NavigationBar_navigationDisplayedChild, 0)
                val childCount = navigationSwitcher.childCount
                // An index within the switcher's children selects that child. The value 2 selects
                // search mode instead: the title container is hidden and the search view is shown
                // in its place.
                if (childIndex in 0..(childCount - 1)) {
                    navigationSwitcher.displayedChild = childIndex
                } else if (childIndex == 2) {
                    titleContainer.visibility = View.GONE
                    searchView.visibility = View.VISIBLE
                }
            }

            // Taps anywhere in the checkbox's surrounding layout toggle the checkbox. This also
            // fires any listener set with setOnCheckChangedListener.
            leftActionCheckboxLayout.setOnClickListener { leftCheckBox.isChecked = !leftCheckBox.isChecked }
            if (ta.hasValue(R.styleable.NavigationBar_navBackgroundMode)) {
                val navBackgroundModeInt = ta.getInt(R.styleable.NavigationBar_navBackgroundMode, NavBackgroundMode.None.ordinal)
                // The attribute int is used directly as an enum ordinal, so its order must match
                // NavBackgroundMode. A value outside the enum throws
                // ArrayIndexOutOfBoundsException.
                val navBackgroundMode = NavBackgroundMode.values()[navBackgroundModeInt]
                when (navBackgroundMode) {
                    NavBackgroundMode.Wave -> {
                        // The toolbar is made transparent and flat so that the wave background,
                        // inserted at index 0 behind the inflated content, shows through.
                        mToolbar.background = ColorDrawable(Color.TRANSPARENT)
                        appBarLayout.targetElevation = 0f
                        val backgroundView = LayoutInflater.from(context).inflate(R.layout.layout_navgation_default_background, this, false)
                        super.addView(backgroundView, 0, backgroundView.layoutParams)
                        val waveView = backgroundView.findViewById<WaveView>(R.id.wave_background)
                        // Rescales waterLevelRatio so that the distance from the top of the view
                        // to the water line stays the same after a height change. Example: old
                        // height 200 px and ratio 0.5 give 100 px above the water. A new height of
                        // 300 px gives (300 - 100) / 300 ≈ 0.667, which still leaves 100 px above
                        // the water.
                        if (ta.hasValue(R.styleable.NavigationBar_waterLevel)) {
                            // keep the wave's top edge in place when the view height changes
                            val layoutParams = waveView.layoutParams
                            val oldHeight = layoutParams.height
                            val oldLevel = waveView.waterLevelRatio
                            val shrink = (1 - oldLevel) * oldHeight
                            layoutParams.height = ta.getDimensionPixelSize(R.styleable.NavigationBar_waterLevel, layoutParams.height)
                            waveView.layoutParams = layoutParams
                            waveView.waterLevelRatio = (layoutParams.height.toFloat() - shrink) / layoutParams.height
                            Logger.e("originHeight = $oldHeight, level = $oldLevel, topMargin = $shrink, newHeight =${layoutParams.height}, newLevelRatio = ${waveView.waterLevelRatio.toString()}")
                        }
                        waveView.setBorder(0, 0)
                        waveView.setShapeType(WaveView.ShapeType.OVAL)
                        // The animator is only built here. Nothing runs until startWaveAnimation
                        // is called, and onDetachedFromWindow cancels it.
                        waveAnimator = WaveAnimator.Builder(waveView)
                                .setAnimateWaterLevel(false)
                                .setWaveShiftRange(0.0F, 1.0F)
                                .setWaveShiftDuration(2000L)
                                .setAmplitudeRange(0.001f, 0.08f)
                                .build()
                        // Falls back to a fixed background colour only when the bar has none of
                        // its own.
                        if (background == null) {
                            setBackgroundColor(Color.parseColor("#f0f0f0"))
                        }
                    }
                    NavBackgroundMode.Custom -> {
                        if (ta.hasValue(R.styleable.NavigationBar_navBackgroundLayout)) {
                            val layoutResId = ta.getResourceId(R.styleable.NavigationBar_navBackgroundLayout, 0)
                            if (layoutResId != 0) {
                                val backgroundView = LayoutInflater.from(context).inflate(layoutResId, this, false)
                                // The custom background layout is inserted at index 0 through
                                // super.addView, so it sits behind the toolbar content and skips
                                // the padding logic in addView.
                                super.addView(backgroundView, 0, backgroundView.layoutParams)
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
            // These are stored for addView rather than applied now. XML children of this bar are
            // added after construction and pick them up there.
            contentPadding.left = ta.getDimensionPixelOffset(R.styleable.NavigationBar_nbPaddingStart, 0)
            contentPadding.right = ta.getDimensionPixelOffset(R.styleable.NavigationBar_nbPaddingEnd, 0)
            contentPadding.top = ta.getDimensionPixelOffset(R.styleable.NavigationBar_nbPaddingTop, 0)
            contentPadding.bottom = ta.getDimensionPixelOffset(R.styleable.NavigationBar_nbPaddingBottom, 0)
            // The TypedArray is recycled exactly once, after the last attribute read.
            ta.recycle()
        }
        // The safe cast leaves alignment unapplied if the title container's params are not
        // Toolbar.LayoutParams.
        val layoutParams = titleContainer.layoutParams as? Toolbar.LayoutParams
        layoutParams?.gravity = alignment
        if (!hasCustomTitle) {
            summaryTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            summaryTitleView.setTextColor(textColor)
        }
        // Clears the Toolbar's built-in title so that only summaryTitleView shows text.
        mToolbar.title = ""
        setTitle(title)
        // Hides the navigation icon while the search view has focus, and restores it from
        // navIconResId when focus leaves.
        searchView.setOnQueryTextFocusChangeListener { _: View, hasFocus: Boolean -> setNavigationIconVisible(!hasFocus) }
    }

    /**
     * Estimates whether the toolbar background is light, sampling the left or right half of it.
     */
    private fun isBackgroundLight(left: Boolean): Boolean {
        // For a plain ColorDrawable the colour is tested directly. Any other drawable is converted
        // to a bitmap, and the brightness of every pixel in the chosen half is averaged. Example:
        // a 10 px wide bitmap with left = true samples columns 0 to 4. With left = false it
        // samples columns 5 to 9. The result is light when the average is above 128.
        val paint = Paint()
        paint.isAntiAlias = true
        val background = mToolbar.background
        if (background is ColorDrawable) {
            return getColorBrightness(background.color) > 128
        }
        val bitmap = BitmapUtils.drawableToBitmap(background)
        val start = bitmap.width / 2
        val end = if (left) 0 until start else start until bitmap.width
        var sample = 0
        var totalBrightness = 0
        for (x in end) {
            for (y in 0 until bitmap.height) {
                val c = bitmap.getPixel(x, y)
                totalBrightness += getColorBrightness(c)
                sample++
            }
        }
        val brightness = totalBrightness / sample
        return brightness > 128
    }

    private fun getColorBrightness(@ColorInt color: Int): Int {
        // The weights 38, 75 and 15 add up to 128, and shr 7 divides by 128, so the result stays
        // between 0 and 255. White gives 255, and pure red gives 9690 shr 7 = 75.
        return (Color.red(color) * 38 + Color.green(color) * 75 + Color.blue(color) * 15) shr 7
    }

    /**
     * Both setTitle overloads return this so calls can be chained. The title is set even when a
     * custom title view is showing.
     */
    fun setTitle(text: CharSequence?): NavigationBar {
        summaryTitleView.text = text
        return this
    }

    fun setTitle(res: Int): NavigationBar {
        summaryTitleView.setText(res)
        return this
    }

    /**
     * Every ViewGroup addView overload funnels into this one, so children added in XML or code
     * land in containerView instead of this FrameLayout. Left and right padding are added to the
     * child's existing margins: a left margin of 8 with a start padding of 16 becomes 24. The top
     * padding is added only for the child placed at index 1 of the container.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        this.containerView.addView(child, index, params)
        if (child != null) {
            val p = child.layoutParams
            if (p != null) {
                if (p is ViewGroup.MarginLayoutParams) {
                    // The index is taken after insertion, so it reflects where the child actually
                    // landed, not the index argument.
                    val pos = containerView.indexOfChild(child)
                    var topMargin = p.topMargin
                    var bottomMargin = p.bottomMargin
                    when (pos) {
                        1 -> topMargin += contentPadding.top
                        -1 -> bottomMargin = contentPadding.bottom
                        else -> {
                        }
                    }
                    p.setMargins(p.leftMargin + contentPadding.left, topMargin, p.rightMargin + contentPadding.right, bottomMargin)
                }
                // Reassigning the params makes the container pick up the changed margins.
                child.layoutParams = p
            }
        }
    }

    fun pauseWaveAnimation() {
        this.waveAnimator?.pause()
    }

    fun resumeWaveAnimation() {
        this.waveAnimator?.resume()
    }

    fun startWaveAnimation() {
        this.waveAnimator?.start()
    }

    /**
     * Cancels the wave animation before detaching so that it does not keep running once the view
     * is off screen.
     */
    override fun onDetachedFromWindow() {
        waveAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    fun setScrollFlag(flag: Int) {
        val scrollFlags = this.appBarLayout.layoutParams
        // This cast throws ClassCastException unless the AppBarLayout's params are
        // AppBarLayout.LayoutParams.
        val scrollFlag = scrollFlags as AppBarLayout.LayoutParams
        scrollFlag.setScrollFlags(flag)
    }

    /**
     * Applies the same size and unit to the left, primary and advanced buttons so that they stay
     * uniform. The sibling setters below follow the same pattern.
     */
    fun setActionIconSize(@Px px: Float, unit: Int) {
        leftButton.setIconSize(px, unit)
        rightButton.setIconSize(px, unit)
        rightIconButton.setIconSize(px, unit)
    }

    fun setActionFallbackTextSize(@Px px: Float, unit: Int) {
        leftButton.setFallbackTextSize(px, unit)
        rightButton.setFallbackTextSize(px, unit)
        rightIconButton.setFallbackTextSize(px, unit)
    }

    fun setActionNormalTextColor(@ColorInt color: Int) {
        leftButton.setNormalTextColor(color)
        rightButton.setNormalTextColor(color)
        rightIconButton.setNormalTextColor(color)
    }

    fun setActionPressedTextColor(@ColorInt color: Int) {
        this.leftButton.setPressedTextColor(color)
        this.rightButton.setPressedTextColor(color)
        this.rightIconButton.setPressedTextColor(color)
    }

    fun setActionNormalBackgroundColor(@ColorInt color: Int) {
        this.leftButton.setNormalBackgroundColor(color)
        this.rightButton.setNormalBackgroundColor(color)
        this.rightIconButton.setNormalBackgroundColor(color)
    }

    fun setActionPressedBackground(@ColorInt color: Int) {
        this.leftButton.setPressedBackgroundColor(color)
        this.rightButton.setPressedBackgroundColor(color)
        this.rightIconButton.setPressedBackgroundColor(color)
    }

    /**
     * Empty or blank text hides the left switcher only while it shows child 0. A switcher set to
     * the checkbox stays visible. Non-empty text shows the switcher and sets the untrimmed text on
     * the button.
     */
    fun setLeftActionText(text: CharSequence?) {
        if (TextUtils.isEmpty(text?.trim())) {
            if (leftMenuSwitcher.displayedChild == 0) {
                this.leftMenuSwitcher.visibility = View.GONE
            }
        } else {
            this.leftMenuSwitcher.visibility = View.VISIBLE
            leftButton.text = text
        }
    }

    fun setLeftActionIcon(font: IconFont?) {
        // A null font gives null text, which hides the left action just like empty text.
        setLeftActionText(font?.iconTag)
    }

    fun setLeftActionTextSize(@Px px: Float) {
        leftButton.setFallbackTextSize(px)
    }

    fun setLeftActionIconSize(@Px px: Float) {
        leftButton.setIconSize(px)
    }

    /**
     * Text is trimmed before use, and blank text hides the primary button instead of showing an
     * empty one.
     */
    fun setPrimaryActionText(text: CharSequence?) {
        val t = text?.trim()
        if (!TextUtils.isEmpty(t)) {
            rightButton.visibility = View.VISIBLE
            rightButton.text = t
        } else {
            rightButton.visibility = View.GONE
        }
    }

    fun setPrimaryActionVisible(visible: Boolean) {
        rightButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setPrimaryActionIcon(font: IconFont?) {
        setPrimaryActionText(font?.iconTag)
    }

    fun setPrimaryActionTextSize(@Px px: Float) {
        rightButton.setFallbackTextSize(px)
    }

    fun setPrimaryActionIconSize(@Px px: Float) {
        rightButton.setIconSize(px)
    }

    /**
     * Same rule as the primary action, applied to the advanced button.
     */
    fun setAdvancedActionText(text: CharSequence?) {
        val t = text?.trim()
        if (!TextUtils.isEmpty(t)) {
            rightIconButton.visibility = View.VISIBLE
            rightIconButton.text = t
        } else {
            rightIconButton.visibility = View.GONE
        }
    }

    fun setAdvancedActionTextSize(@Px px: Float) {
        rightIconButton.setFallbackTextSize(px)
    }

    fun setAdvancedActionIconSize(@Px px: Float) {
        rightIconButton.setIconSize(px)
    }

    fun setAdvancedActionIcon(font: IconFont?) {
        setAdvancedActionText(font?.iconTag)
    }

    fun setNavigationBarVisible(visible: Boolean) {
        // Hides the whole AppBarLayout. Children added to the container are not hidden.
        appBarLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnPrimaryActionClickListener(click: ((View) -> Unit)?) {
        // A null lambda clears the click listener. A non-null lambda is wrapped in a
        // View.OnClickListener.
        rightButton.setOnClickListener(click?.let { View.OnClickListener(it) })
    }

    fun setOnPrimaryActionClickListener(l: OnClickListener) {
        rightButton.setOnClickListener(l)
    }

    fun setOnAdvancedActionClickListener(l: ((View) -> Unit)?) {
        rightIconButton.setOnClickListener(l?.let { View.OnClickListener(it) })
    }

    fun setOnAdvancedActionClickListener(l: OnClickListener) {
        rightIconButton.setOnClickListener(l)
    }

    fun setOnLeftActionClickListener(l: ((View) -> Unit)?) {
        leftButton.setOnClickListener(l?.let { View.OnClickListener(it) })
    }

    fun setOnLeftActionClickListener(l: OnClickListener) {
        leftButton.setOnClickListener(l)
    }

    fun setOnCheckChangedListener(l: CompoundButton.OnCheckedChangeListener) {
        leftCheckBox.setOnCheckedChangeListener(l)
    }

    fun setOnCheckChangedListener(l: (CompoundButton, Boolean) -> Unit) {
        leftCheckBox.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener(l))
    }

    fun setNavigationClickListener(l: OnClickListener) {
        mToolbar.setNavigationOnClickListener(l)
    }

    fun setNavigationClickListener(l: ((View) -> Unit)?) {
        mToolbar.setNavigationOnClickListener(l?.let { View.OnClickListener(it) })
    }

    /**
     * While a custom title is active, this always hides the subtitle. Otherwise blank text hides
     * it and non-blank trimmed text shows it.
     */
    fun setSubTitle(text: CharSequence?) {
        val t = text?.trim()
        if (!hasCustomTitle && !TextUtils.isEmpty(t)) {
            subTitleView.text = t
            subTitleView.visibility = View.VISIBLE
        } else {
            subTitleView.visibility = View.GONE
        }
    }

    fun setSubTextSize(size: Float) {
        // The TextView.textSize setter takes scaled pixels, unlike the pixel sizes used by the
        // attribute code.
        subTitleView.textSize = size
    }

    fun setSubTextColor(@ColorInt color: Int) {
        subTitleView.setTextColor(color)
    }

    /**
     * A null or 0 id removes the icon and forgets it, so the search view's focus handler cannot
     * bring it back. Any other id resets the mode to 0 and remembers the icon for later restoring.
     */
    fun setNavButtonDrawable(@DrawableRes id: Int?) {
        if (id == null || id == 0) {
            mToolbar.navigationIcon = null
            navIconResId = null
        } else {
            mNavButtonMode = 0
            mToolbar.setNavigationIcon(id)
            navIconResId = id
        }
    }

    /**
     * Showing the icon reuses navIconResId. If no icon was ever recorded, the toolbar is left
     * without one.
     */
    fun setNavigationIconVisible(visible: Boolean) {
        if (visible) {
            val id = navIconResId
            if (id != null) {
                mToolbar.setNavigationIcon(id)
            }
        } else {
            mToolbar.navigationIcon = null
        }
    }

    fun setNavActionMode(mode: NavBackMode) {
        // Only records the ordinal. The current navigation icon is left unchanged.
        mNavButtonMode = mode.ordinal
    }

    fun setNavLeftType(type: NavLeftType) {
        // This has no effect unless a custom navigation view exists. An ordinal outside the
        // switcher's children is ignored.
        if (customView != null) {
            val childCount = leftMenuSwitcher.childCount
            if (type.ordinal in 0..(childCount - 1)) {
                leftMenuSwitcher.displayedChild = type.ordinal
            }
        }
    }

    fun setNavLeftChecked(checked: Boolean) {
        leftCheckBox.isChecked = checked
    }

    fun setCustomView(layout: Int) {
        // The stub is inflated at most once, because a ViewStub leaves the hierarchy after
        // inflation. Later calls do nothing once customView is set.
        if (customView == null) {
            customViewStub.setLayoutResource(layout)
            customView = customViewStub.inflate()
        }
    }

    fun setCustomView(view: View?) {
        if (view != null) {
            // Replaces whatever occupies the custom slot, either the previous custom view or the
            // unused stub, at the same index. It keeps the old view's layout params when there are
            // any. A null view only clears the field and leaves the current child in the switcher.
            val stubIndex = navigationSwitcher.indexOfChild((this.customView ?: this.customViewStub))
            navigationSwitcher.removeViewAt(stubIndex)
            val layoutParams = customView?.layoutParams ?: view.layoutParams
            navigationSwitcher.addView(view, stubIndex, layoutParams)
        }
        this.customView = view
    }

    fun setNavigationDisplayedChild(index: Int) {
        // This does nothing until a custom view exists. Indexes outside the switcher's children
        // are ignored.
        if (customView != null) {
            val childCount = navigationSwitcher.childCount
            if (index in 0..(childCount - 1)) {
                navigationSwitcher.displayedChild = index
            }
        }
    }
}
