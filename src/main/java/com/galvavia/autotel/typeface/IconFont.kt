/*
 * Maps icon names to single glyph characters of a bundled icon font so the Iconics library can
 * draw them. Each enum constant carries one code point, and the IIcon methods expose that
 * character, the constant's name, a braced form of the name and one shared IconFontProvider. That
 * provider loads the font file and resolves names back through this enum. Lookups go by the full
 * constant name, so renaming a constant breaks any text or code that still uses the old name.
 */
package com.galvavia.autotel.typeface

import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface

/**
 * iconChar is the single code point drawn for the constant. Enum constructors are private, so the
 * set of icons is fixed to the constants listed here.
 */
enum class IconFont private constructor(private val iconChar: Char) :
        IIcon {
    /**
     * These code points lie in the Unicode Private Use Area (U+E000–U+F8FF), so they show as icons
     * only when drawn with the typeface IconFontProvider loads. Every name keeps the "ion_"
     * prefix, the same string that the provider's getMappingPrefix() returns.
     */
    ion_S上升('\ue616'),
    ion_G公告('\ue6e0'),
    ion_D动态_checked('\ue75d'),
    ion_K客户_checked('\ue6d3'),
    ion_K客户_normal('\ue6d5'),
    ion_D动态_normal('\ue6d6'),
    ion_W我的_checked('\ue6dc'),
    ion_W我的_normal('\ue6dd'),
    ion_X消息_normal('\ue60a'),
    ion_X消息_checked('\ue7cd'),
    ion_Y应用_checked('\ue7ce'),
    ion_Y应用_normal('\ue7cf'),
    ion_X小喵机器人('\ue7bd'),
    ion_T提醒('\ue609'),
    ion_C查看_checked('\ue619'),
    ion_Z转发('\ue644'),
    ion_X相册('\ue63f'),
    ion_F返回('\ue7e0'),
    ion_Z最近接通时间('\ue79f'),
    ion_Y邮件('\ue923'),
    ion_W微信('\ue67c'),
    ion_S摄像机('\ue62c'),
    ion_X巡查上报('\ue621'),
    ion_S删除('\ue635'),
    ion_W位置('\ue7e7'),
    ion_T添加('\ue748'),
    ion_Y右箭头('\ue7eb'),
    ion_Y语音('\ue7ec'),
    ion_G公告任务('\ue7ee'),
    ion_Y圆圈('\ue63e'),
    ion_D打钩('\ue6e1'),
    ion_Y云上传('\uecfa'),
    ion_R任务灰('\ue7ed'),
    ion_G公告灰('\ue7ef'),
    ion_T提醒灰('\ue7f0'),
    ion_G关闭('\ue61a'),
    ion_T团队('\ue641'),
    ion_T头像('\ue600'),
    ion_Z直播中_下一个('\ue62e'),
    ion_H活跃度('\ue65a'),
    ion_S试听('\ue7f2'),
    ion_D点赞_normal('\ue6de'),
    ion_G更多('\ue643'),
    ion_M名片夹('\ue661'),
    ion_G官网_checked('\ue7f3'),
    ion_G官网_normal('\ue7f5'),
    ion_M名片_normal('\ue668'),
    ion_M名片_checked('\ue7f6'),
    ion_C产品_checked('\ue7f4'),
    ion_C产品_normal('\ue7f7'),
    ion_X需求('\ue727'),
    ion_X销售('\ue68a'),
    ion_C操作_电话('\ue64b'),
    ion_W外呼机器人('\ue690'),
    ion_D大数据('\ue601'),
    ion_Y亿级企业数据('\ue7c9'),
    ion_D地址('\ue6b1'),
    ion_W微信_line('\ue6ce'),
    ion_S锁定('\ue631'),
    ion_J解锁('\ue726'),
    ion_T添加待拨打('\ue743'),
    ion_T通讯录('\ue664'),
    ion_Z转移给他人('\ue745'),
    ion_D电话('\ue61f'),
    ion_K开始('\ue6df'),
    ion_Z暂停('\ue6d1'),
    ion_X新建('\ue615'),
    ion_S搜索('\ue602'),
    ion_D导入('\ue683'),
    ion_D点赞_checked('\ue7f8'),
    ion_Z转发_2('\ue7f9'),
    ion_X下一个_normal('\ue7fb'),
    ion_X下一个_checked('\ue7fc'),
    ion_T推送_normal('\ue7fd'),
    ion_T推送_checked('\ue7ff'),
    ion_L留言_normal('\ue7fa'),
    ion_L留言_checked('\ue7fe'),
    ion_Z资料('\ue6a6'),
    ion_J机器人('\ue70d'),
    ion_H话费充值('\ue639'),
    ion_Z在线帮助('\ue65d'),
    ion_G公文包('\ue655'),
    ion_B本地化管理话卡('\ue795'),
    ion_J禁用('\ue797'),
    ion_M猫盒异常('\ue798'),
    ion_S剩余分钟('\ue80a'),
    ion_Y意向客户('\ue787'),
    ion_T通话总时长('\ue788'),
    ion_P平均通话时长('\ue789'),
    ion_Z正执行任务('\ue78f'),
    ion_H号码总数('\ue790'),
    ion_S剩余分钟数('\ue79a'),
    ion_Z最近完成时间('\ue79e'),
    ion_T通话时长('\ue79b'),
    ion_J接通数('\ue79c'),
    ion_J计费分钟数('\ue79d'),
    ion_Y邮箱('\ue7b4'),
    ion_H活跃度背景('\ue80e'),
    ion_F范围广('\ue6e2'),
    ion_S删除_2('\ue640'),
    ion_J加好友('\ue80f'),
    ion_L联系人('\ue603'),
    ion_W五角星('\ue605'),
    ion_G公司('\ue604'),
    ion_D电话实('\ue61f'),
    ion_D电话2('\ue812'),
    ion_C错误('\ue618'),
    ion_B播放('\ue606'),
    ion_S首页('\ue67e'),
    ion_Z执行历史('\ue67d'),
    ion_R人员轨迹('\ue6b4'),
    ion_X下拉('\ue607'),
    ion_S上箭头('\ue6e7'),
    ion_B表情('\ue810'),
    ion_T添加1('\ue811'),
    ion_S收藏_normal('\ue663'),
    ion_S收藏2('\ue608'),
    ion_H话术管理('\ue626'),
    ion_H号码归属地查询('\ue620'),
    ion_S收藏_checked('\ue63b'),
    ion_L浏览_normal('\ue61d'),
    ion_S手机('\ue622'),
    ion_Z足迹('\ue730'),
    ion_W未读('\ue813'),
    ion_Q企业('\ue66d'),
    ion_W网站建设情况统计('\ue6c9'),
    ion_SEM选中('\ue611'),
    ion_S商标('\ue814'),
    ion_Z招聘('\ue815'),
    ion_W文件('\ue60f'),
    ion_Y音乐('\ue9c7'),
    ion_M麦克风_normal('\ue64c'),
    ion_M麦克风_pressed('\ue64d'),
    ion_T退出('\ue6e3'),
    ion_L聊天_normal('\ue614'),
    ion_L聊天_pressed('\ue623'),
    ion_Z专利查询('\ue60b'),
    ion_B版权('\ue632'),
    ion_D打钩_2('\ue60c'),
    ion_T添加_2('\ue60d'),
    ion_Y语音_2('\ue678'),
    ion_L聊天气泡('\ue674'),
    ion_F分享('\ue61b'),
    ion_T提示_normal('\ue8b9'),
    ion_T提示_i('\ue66b'),
    ion_T提示_checked('\ue60e'),
    ion_E二维码('\ue63a'),
    ion_S设置('\ue675'),
    ion_M名片夹_2('\ue816'),
    ion_J静音('\ue7ef'),
    ion_J静音_2('\ue612'),
    ion_R人工服务('\ue61c'),
    ion_J键盘('\ue613'),
    ion_R人工咨询('\ue617'),
    ion_F发送('\ue817'),
    ion_S声音音量('\ue94d'),
    ion_B部门('\ue7b2'),
    ion_Z职位('\ue7b5'),
    ion_X新增('\ue627'),
    ion_G更新('\ue61e'),
    ion_M目录('\ue624'),
    ion_H行业('\ue625'),
    ion_L录音('\ue694'),
    ion_J键盘_2('\ue852'),
    ion_S删除_左('\ue628'),
    ion_Y意向客户1('\ue74a'),
    ion_X销售额('\ue749'),
    ion_S时间('\ue62b'),
    ion_T通话助手('\ue62a'),
    ion_T统计('\ue629'),
    ion_S数据总投资('\ue658'),
    ion_D电话助手('\ue62a'),
    ion_X相机('\ue65b'),
    ion_Y业绩('\ue62d'),
    ion_Y业绩管理('\ue6b2'),
    ion_X销售漏斗('\ue72c'),
    ion_T通话目标('\ue72d'),
    ion_F复制('\ue62f'),
    ion_Z咨询('\ue818'),
    /**
     * The semicolon ends the constant list; the members declared after it belong to every
     * constant.
     */
    ion_M名片夹2('\ue642');

    /**
     * Returns the code point given to the constructor; Iconics pairs it with the typeface from
     * getTypeface() to render the glyph.
     */
    override fun getCharacter(): Char = iconChar

    /**
     * This is the declared constant identifier with its prefix, e.g. "ion_F返回", which
     * IconFontProvider.getIcon turns back into the constant with valueOf.
     */
    override fun getName(): String = name

    /**
     * Delegates to iconTag, so the formatted name is always the braced constant name.
     */
    override fun getFormattedName(): String = iconTag

    /**
     * Every constant returns the same provider instance held in the companion, so the font is
     * loaded and cached once for the whole enum.
     */
    override fun getTypeface(): ITypeface = provider

    /**
     * Wraps the constant name in braces, e.g. ion_F返回 becomes "{ion_F返回}", the markup form Iconics
     * recognizes inside text.
     */
    val iconTag: String
        get() = "{$name}"

    companion object IconFontCompanion {

        /**
         * Created when the companion is first initialized; it is private, so callers reach it only
         * through getTypeface().
         */
        private val provider: ITypeface = IconFontProvider()
    }
}
