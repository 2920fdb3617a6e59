/*
 * Collects search criteria in public fields and turns them into two JSON forms. toJsonObject
 * builds the request body with one key per active criterion, and toLabelArray builds a list of
 * key, type, value and label items describing the active criteria. Fields left null, or set to
 * their None value, are left out of both. Nothing is cached, so each call reflects the current
 * field values.
 */
package com.galvavia.model;

import android.text.TextUtils;

import com.galvavia.model.area.Area;
import com.galvavia.model.area.City;
import com.galvavia.model.area.Province;
import com.galvavia.model.categorys.Category;
import com.galvavia.model.categorys.ChildCategory;
import com.galvavia.model.categorys.ParentCategory;
import com.galvavia.model.type.FilterPhone;
import com.galvavia.model.type.MobileCarrier;
import com.galvavia.model.type.SearchFilterCapital;
import com.galvavia.model.type.SearchFilterEstablishmentDate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFilter2 {

    public SearchFilterCapital capital; //资金
    public SearchFilterEstablishmentDate establishDate; // 成立时间
    /**
     * Sent as "index" on every request and starts at 1.
     */
    public int pageIndex = 1;
    public String keyword;
    public Area area; // 省市
    public Category category; // 行业
    public FilterPhone phoneType; // 联系方式
    /**
     * Unknown is left out of the request body.
     */
    public MobileCarrier carrier = MobileCarrier.Unknown;
    /**
     * Defaults to 1, so busst=1 is sent unless the field is set to null, which drops the key.
     */
    public Integer operatingStatus = 1; // 经营状态
    public String companyId;

    public Integer entType = null; // 企业类型
    public Integer email = null; // 邮箱
    public Integer site = null; // 网站
    public Integer trademark = null; // 商标
    /**
     * Copied into the request after the fixed filters, so an entry overwrites a filter key of the
     * same name. cid, keyword and index are written later and win over an entry with the same key.
     */
    public HashMap<String, Object> extraParams;

    public String toJsonString() {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();

        try {

            // 经营状态
            if (operatingStatus != null) {
                jsonObject.put("busst", operatingStatus);
            }

            // 资本
            if (capital == null || capital == SearchFilterCapital.SearchFilterCapitalNone) {
                jsonObject.remove("regcap");
            } else {
                jsonObject.put("regcap", capital.getIndexText());
            }

            // 成立时间
            if (establishDate == null || establishDate == SearchFilterEstablishmentDate.SearchFilterEstablishmentDateNone) {
                jsonObject.remove("dateRange");
            } else {
                jsonObject.put("dateRange", establishDate.getIndexText());
            }

            // 手机类型
            if (phoneType == null || phoneType == FilterPhone.TypeNone) {
                jsonObject.remove("contact");
            } else {
                // Sends the enum's ordinal, so reordering the FilterPhone constants changes the
                // values sent.
                jsonObject.put("contact", phoneType.ordinal());
            }

            // 地区
            if (area == null) {
                jsonObject.remove("province");
            } else {
                // An Area that is neither a Province nor a City adds no province key.
                if (area instanceof Province) {
                    jsonObject.put("province", area.getId());
                } else if (area instanceof City) {
                    // Example: a City with an empty id sends its province's id, while a City with
                    // a non-empty id overwrites that value with its own id.
                    jsonObject.put("province", ((City) area).getProvince().getId()); // 这里一定要传区域

                    if (!TextUtils.isEmpty(area.getId())) {
                        jsonObject.put("province", area.getId());
                    }
                }
            }


            // 行业
            if (category == null) {
                jsonObject.remove("category_level_one");
                jsonObject.remove("category_level_two");
            } else {
                if (category instanceof ParentCategory) {
                    jsonObject.put("category_level_one", category.getId());
                    jsonObject.remove("category_level_two");
                } else if (category instanceof ChildCategory) {
                    jsonObject.put("category_level_one", category.getId());
                    jsonObject.put("category_level_two", ((ChildCategory) category).getParent().getId()); //要穿父类ID
                }
            }

            // 运营商
            if (carrier != null && carrier != MobileCarrier.Unknown) {
                jsonObject.put("carrier", carrier.getCode());
            }

            // 企业类型
            if (entType != null) {
                jsonObject.put("enttype", entType);
            }

            // 邮箱
            if (email != null) {
                jsonObject.put("email", email);
            }

            // 网站
            if (site != null) {
                jsonObject.put("site", site);
            }

            // 商标
            if (trademark != null) {
                jsonObject.put("trademark", trademark);
            }

            if (extraParams != null) {
                // 把额外的参数也加进来
                for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }

            // A null or empty companyId adds no cid key.
            if (!TextUtils.isEmpty(companyId)) {
                jsonObject.put("cid", companyId);
            }

            // With a null keyword, org.json's put removes the key, so no keyword is sent.
            jsonObject.put("keyword", keyword);
            jsonObject.put("index", pageIndex);
        } catch (JSONException e) {
            // A JSONException skips the remaining puts, and the object built so far is still
            // returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONArray toLabelArray() {
        JSONArray array = new JSONArray();

        // 经营状态
        if (operatingStatus != null) {
            // Only status 1 gets the "在业" label; any other value is labelled "异常".
            array.put(buildItem("busst", "经营状态", operatingStatus, operatingStatus == 1 ? "在业" : "异常"));
        }

        // 联系方式筛选
        if (phoneType != null && phoneType != FilterPhone.TypeNone) {
            array.put(buildItem("contact", "联系方式", phoneType.ordinal(), phoneType.getTitle()));
        }

        // 注册资本
        if (capital != null && capital != SearchFilterCapital.SearchFilterCapitalNone) {
            array.put(buildItem("regcap", "注册资本", capital.getIndexText(), capital.getLabel()));
        }
        // 成立时间
        if (establishDate != null && establishDate != SearchFilterEstablishmentDate.SearchFilterEstablishmentDateNone) {
            array.put(buildItem("dateRange", "成立年限", establishDate.getIndexText(), establishDate.getLabel()));
        }
        // 运营商
        if (carrier != null) {
            array.put(buildItem("carrier", "运营商", carrier.getCode(), carrier.getLabel()));
        }
        // 企业类型
        if (entType != null) {

            String typeName = "";
            // A value outside 1 to 3 keeps an empty type name but still produces an item.
            switch (entType) {
                case 1:
                    typeName = "企业";
                    break;

                case 2:
                    typeName = "个体工商户";
                    break;

                case 3:
                    typeName = "其他";
                    break;
            }

            array.put(buildItem("enttype", "企业类型", entType, typeName));
        }
        // 邮箱
        if (email != null) {
            // As with site and trademark, only 1 gets the "有" label; 0 or any other value gets the
            // "无" label.
            array.put(buildItem("email", "邮箱", email, email == 1 ? "有邮箱" : "无邮箱"));
        }
        // 网站
        if (site != null) {
            array.put(buildItem("site", "网站", site, site == 1 ? "有网站" : "无网站"));
        }
        // 商标
        if (trademark != null) {
            array.put(buildItem("trademark", "商标", trademark, trademark == 1 ? "有商标" : "无商标"));
        }


        // 大区 省市
        if (area == null) {
            //do nothing
        } else if (area instanceof Province || !TextUtils.isEmpty(area.getId())) {
            array.put(buildItem("province", "区域", area.getId(), area.getName()));
        } else if (area instanceof City) {
            array.put(buildItem("province", "区域", ((City) area).getProvince().getId(), ((City) area).getProvince().getName()));
        }

        // 行业
        if (category == null) {
            //do nothing
        } else if (category instanceof ParentCategory) {
            array.put(buildItem("category_level_one", "行业", category.getId(), category.getName()));
        } else if (category instanceof ChildCategory) {
            array.put(buildItem("category_level_one", "行业", category.getId(), category.getName()));
            array.put(buildItem("category_level_two", "二级行业", ((ChildCategory) category).getParent().getId(), ((ChildCategory) category).getParent().getName()));
        }
        return array;
    }

    /**
     * Builds one label entry, where type is the display heading, value is the request value and
     * label is the display text. A null value or label leaves that key out, because put with null
     * removes the key.
     */
    private JSONObject buildItem(String key, String type, Object value, String label) {
        JSONObject item = new JSONObject();
        try {
            item.put("key", key);
            item.put("type", type);
            item.put("value", value);
            item.put("label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }
}
