/*
 * Drives a template details screen. The three network methods post HttpParams through HttpClient
 * and report to the TemplateDetailsInf view, while initData fills dataList with default template
 * groups locally. In the first two methods, a reply is checked with ParseUtils, its data is read
 * with fastjson, and the result goes to the view. A business failure only shows a toast. Transport
 * failures from all three methods reach the same oninfoFailure method. Only initData writes to
 * dataList, and it appends without clearing.
 */
package com.teltatec.aiyoubao.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BasePresenter
import com.teltatec.aiyoubao.bean.AdditionListBean
import com.teltatec.aiyoubao.bean.CustomizeListBean
import com.teltatec.aiyoubao.bean.EquipmentListBean
import com.teltatec.aiyoubao.bean.IntegerBean
import com.teltatec.aiyoubao.bean.NPCMapBean
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.RechageChannlBean
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.bean.TemplateParentBean
import com.teltatec.aiyoubao.inf.TemplateDetailsInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback

/**
 * Holds the view callback for its whole life and keeps the template groups in dataList.
 */
class TemplateDetailsPresenter(val templateInf: TemplateDetailsInf) : BasePresenter() {

    //模板列表
    val dataList = ArrayList<TemplateParentBean>()

    /**
     * 获取充值渠道
     */
    fun getDetailsTemplateChannel(params: HttpParams) {
        // Each callback passes its tag through unchanged, so the view can tell which request
        // answered.
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_PAYPRODUCT),
            params, object : NetWorkCallback {
                override fun onSuccess(tag: String?, response: String?) {
                    val parseUtils = ParseUtils(response)
                    // As in getDetailsTemplateInfo, a business failure only shows its message.
                    if (parseUtils.isSuccess) {
                        // The anonymous TypeReference keeps the generic element type, so fastjson
                        // builds RechageChannlBean items rather than untyped JSON objects.
                        val list =
                            JSON.parseObject<ArrayList<RechageChannlBean>>(parseUtils.data,
                                object : TypeReference<ArrayList<RechageChannlBean>>() {})
                        templateInf.onInfoSuccess(tag, list)
                    } else {
                        ToastUtils.showShort(parseUtils.msg)
                    }
                }

                override fun onFailure(tag: String?, e: ErrorResponse?) {
                    // All three requests report transport errors through this one view method, so
                    // the view has only the tag to tell them apart.
                    templateInf.oninfoFailure(tag, e)
                }
            })
    }

    /**
     * 获取详情模板
     */
    fun getDetailsTemplateInfo(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.TEMPLATEINFO),
            params, object : NetWorkCallback {
                override fun onSuccess(tag: String?, response: String?) {
                    val parseUtils = ParseUtils(response)
                    if (parseUtils.isSuccess) {

                        // Unlike the channel request, data here is read as one TemplateChildBean
                        // object rather than a list.
                        val info =
                            JSON.parseObject(parseUtils.data, TemplateChildBean::class.java)
                        templateInf.onInfoDetailsSuccess(tag, info)

                    } else {
                        ToastUtils.showShort(parseUtils.msg)
                    }
                }

                override fun onFailure(tag: String?, e: ErrorResponse?) {
                    templateInf.oninfoFailure(tag, e)
                }
            })
    }

    /**
     * 将模板保存
     */
    fun commitTemplateList(params: HttpParams, url: String) {
        // The caller supplies the full url instead of a ServerApi constant, so one method can post
        // to any save endpoint.
        HttpClient.post(url,
            params, object : NetWorkCallback {
                override fun onSuccess(tag: String?, response: String?) {
                    // The raw response reaches the view without a ParseUtils check, so the view
                    // must decide whether the save succeeded.
                    templateInf.onCommitSuccess(tag, response)
                }

                override fun onFailure(tag: String?, e: ErrorResponse?) {
                    templateInf.oninfoFailure(tag, e)
                }
            })
    }

    /**
     * Builds six groups and appends them to dataList. Calling this twice without clearing leaves
     * twelve groups, with each default appearing twice.
     */
    fun initData() {
        var dataBean = TemplateParentBean()
        dataBean.parentName = "基础配置"
        var listChild = ArrayList<TemplateChildBean>()
        var childListBean = TemplateChildBean()
        val list = ArrayList<NPCMapBean>()
        //切换地图
        val mapBean = NPCMapBean(
            "12",
            "",
            "3",
            "345",
            "343",
            ""
        )
        // Identical to mapBean except for the fourth argument ("347" instead of "345").
        val mapBean1 = NPCMapBean(
            "12",
            "",
            "3",
            "347",
            "343",
            ""
        )
        list.add(mapBean)
        list.add(mapBean1)
        childListBean.npcMapList = list
        // The basic group gets a single child that carries both map entries.
        listChild.add(childListBean)

        dataBean.childList = listChild
        // Groups are tagged with type values 1 to 5 in the order they are built, and two groups
        // share the value 4.
        dataBean.type = 1//基础配置

        //选择附加赠送
        var additionBean = TemplateParentBean()
        additionBean.parentName = "附加赠送"
        var additionalListChild = ArrayList<TemplateChildBean>()
        var additionalBean = TemplateChildBean()
        var additionalList = ArrayList<AdditionListBean>()
        // Each entry pairs a display name with a second string ending in " +". The five entries
        // keep the order in which they are added below.
        val money = AdditionListBean("金刚石", "GAMEDIAMOND +")
        val glory = AdditionListBean("荣誉点", "CHANGEGLORY +")
        val gamePoint = AdditionListBean("游戏点", "GAMEPOINT +")
        val ling = AdditionListBean("灵符", "GAMEGIRD +")
        val reputation = AdditionListBean("声望", "CREDITPOINT +")
        additionalList.add(money)
        additionalList.add(glory)
        additionalList.add(gamePoint)
        additionalList.add(ling)
        additionalList.add(reputation)
        additionalBean.additionalList = additionalList
        additionalListChild.add(additionalBean)
        additionBean.childList = additionalListChild
        additionBean.type = 2//附加赠送配置

        //充值返利积分
        var integralBean = TemplateParentBean()
        integralBean.parentName = "积分设置"
        integralBean.childList = ArrayList<TemplateChildBean>()
        var integerChild = TemplateChildBean()
        // integralList is created here before use, because the adds that follow need a list to
        // exist.
        integerChild.integralList = ArrayList<IntegerBean>()
        val consumeIntegral = IntegerBean(
            "..\\QuestDiary\\充值积分\\消费积分Save.txt",
            "消费积分"
        )
        // Same file path as consumeIntegral; only the label differs.
        val consumeMoney = IntegerBean(
            "..\\QuestDiary\\充值积分\\消费积分Save.txt",
            "元宝消费"
        )
        integerChild.integralList.add(consumeIntegral)
        integerChild.integralList.add(consumeMoney)

        //充值返利积分
        integralBean.childList.add(integerChild)
        integralBean.type = 3

        //装备赠送
        var equipment = TemplateParentBean()
        equipment.parentName = "装备奖励"
        equipment.childList = ArrayList<TemplateChildBean>()
        var equipChild = TemplateChildBean()
        equipChild.equipmentList = ArrayList<EquipmentListBean>()
        // The equipment group starts with exactly one default row.
        equipChild.equipmentList.add(EquipmentListBean("1", "Give", "1"))
        equipment.childList.add(equipChild)
        equipment.type = 4
        //装备赠送

        //自定义变量
        var customizeGroup = TemplateParentBean()
        customizeGroup.parentName = "自定义变量命令"
        customizeGroup.childList = ArrayList<TemplateChildBean>()
        val customizeBean = TemplateChildBean()
        customizeBean.customizeList = ArrayList<CustomizeListBean>()
        // The customize group likewise starts with a single default row.
        customizeBean.customizeList.add(CustomizeListBean("inc", "u10", "1"))
        customizeGroup.childList.add(customizeBean)
        // Shares type 4 with the equipment group.
        customizeGroup.type = 4
        //自定义变量

        //激励赠送
        var  incentiveGroup = TemplateParentBean()
        incentiveGroup.parentName="激励赠送"
        incentiveGroup.childList=ArrayList()
        // The incentive group gets one empty child, so its child list is not empty even though it
        // has no defaults.
        incentiveGroup.childList.add(TemplateChildBean())
        incentiveGroup.type = 5
        //激励赠送


        dataList.add(dataBean)
        // The order of these adds fixes the group order: basic, addition, integral, equipment,
        // customize, incentive.
        dataList.add(additionBean)
        dataList.add(integralBean)
        dataList.add(equipment)
        dataList.add(customizeGroup)
        dataList.add(incentiveGroup)
    }

}
