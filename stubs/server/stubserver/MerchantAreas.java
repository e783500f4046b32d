package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltatec.aiyoubao.ServerApi;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import static stubserver.MerchantApi.GET;
import static stubserver.MerchantApi.POST;
import static stubserver.MerchantApi.bound;
import static stubserver.MerchantApi.need;
import static stubserver.MerchantApi.now;
import static stubserver.MerchantApi.ok;
import static stubserver.MerchantApi.page;
import static stubserver.MerchantApi.refuse;
import static stubserver.MerchantApi.text;

/**
 * Stand-in for the merchant backend's area part (开区情况): game types, game names (scripts),
 * exchange templates, groups and partitions, with partition testing and loading.
 */
class MerchantAreas {
    /** The game types every merchant can run: {id, gameName}. */
    static final String[][] GAMES = {{"1", "热血传奇"}, {"2", "复古传奇"}, {"3", "单职业传奇"}};
    private static final List<String> CURRENCY_TYPES = Arrays.asList("TREASURE", "GOLD_COIN", "RMB", "CUSTOM");

    private final MerchantApi api;

    MerchantAreas(MerchantApi api) {
        this.api = api;
    }

    static JSONObject copy(JSONObject o) {
        return JSON.parseObject(o.toJSONString());
    }

    private static String gameName(String gameId) {
        for (String[] g : GAMES) {
            if (g[0].equals(gameId)) return g[1];
        }
        return null;
    }

    /** A game, a game name, a template, a group and one partition (not loaded yet). */
    void seed(Merchant m) {
        JSONObject group = new JSONObject(true);
        group.put("groupsId", api.nextId());
        group.put("groupName", "默认分组");
        m.groups.add(group);

        JSONObject info = gameInfo(m, "1", "1.76复古", "经典1.76版本");
        m.gameInfos.add(info);

        JSONObject t = JSON.parseObject("{\"templateName\":\"默认模板\",\"scriptCommand\":\"Give 元宝\","
                + "\"subscriptionRatio\":\"10\",\"npcName\":\"充值使者\",\"gameEngine\":\"GEE\","
                + "\"browserInstructions\":\"\",\"gameCurrencyType\":\"TREASURE\",\"gameCurrencyName\":\"元宝\","
                + "\"isGiveIntegral\":\"0\",\"isShow\":\"NO\",\"isShowAdditional\":\"NO\",\"isShowIntegral\":\"NO\","
                + "\"isShowEquipment\":\"NO\",\"equipmentStatus\":\"CLOSE\",\"showEquipmentType\":\"1\","
                + "\"isShowAmount\":\"NO\",\"showAmountType\":\"1\",\"isRepaidGift\":\"NO\",\"isCardRecharge\":\"NO\","
                + "\"customizeStatus\":\"CLOSE\","
                + "\"npcMapList\":[{\"mapNo\":\"3\",\"mapX\":\"345\",\"mapY\":\"343\",\"appearanceNo\":\"12\"},"
                + "{\"mapNo\":\"3\",\"mapX\":\"347\",\"mapY\":\"343\",\"appearanceNo\":\"12\"}],"
                + "\"additionalList\":[{\"materialName\":\"金刚石\",\"scriptCommand\":\"GAMEDIAMOND +\",\"additionalStatus\":\"CLOSE\"},"
                + "{\"materialName\":\"荣誉点\",\"scriptCommand\":\"CHANGEGLORY +\",\"additionalStatus\":\"CLOSE\"},"
                + "{\"materialName\":\"游戏点\",\"scriptCommand\":\"GAMEPOINT +\",\"additionalStatus\":\"CLOSE\"},"
                + "{\"materialName\":\"灵符\",\"scriptCommand\":\"GAMEGIRD +\",\"additionalStatus\":\"CLOSE\"},"
                + "{\"materialName\":\"声望\",\"scriptCommand\":\"CREDITPOINT +\",\"additionalStatus\":\"CLOSE\"}],"
                + "\"integralList\":[{\"integralName\":\"消费积分\",\"integralFilePath\":\"..\\\\QuestDiary\\\\充值积分\\\\消费积分Save.txt\",\"integralStatus\":\"CLOSE\"}],"
                + "\"equipmentList\":[{\"rechargeAmount\":\"1\",\"scriptCommand\":\"Give\",\"equipmentNameNumber\":\"1\"}],"
                + "\"escitationList\":[],"
                + "\"customizeList\":[{\"customizeCommand\":\"inc\",\"customizeVariable\":\"u10\",\"customizeRatio\":\"1\"}]}");
        JSONArray channels = new JSONArray();
        for (JSONObject p : m.products) {
            JSONObject c = new JSONObject(true);
            c.put("channelName", p.getString("aliasName"));
            c.put("aliasName", p.getString("aliasName"));
            c.put("donationRatio", p.getString("donationRatio"));
            channels.add(c);
        }
        t.put("channelList", channels);
        t.put("id", api.nextId());
        t.put("gameId", "1");
        t.put("merchantId", m.merchantId);
        t.put("templateStatus", "1");
        t.put("createTime", now());
        m.templates.add(t);

        JSONObject p = new JSONObject(true);
        p.put("id", api.nextId());
        p.put("partitionName", "一区");
        p.put("gameId", "1");
        p.put("templateId", t.getString("id"));
        p.put("gameInfoId", info.getString("id"));
        p.put("installPath", "D:\\MirServer");
        p.put("isCScript", "1");
        p.put("treasureOn", "NO");
        p.put("portNum", "7000");
        p.put("serverIp", URI.create(api.server.host()).getHost());
        p.put("openingTime", "");
        p.put("openingTimeStatus", "0");
        p.put("serviceAgreement", "http");
        p.put("groupsIds", new JSONArray(new ArrayList<Object>(Arrays.asList(group.getString("groupsId")))));
        p.put("loaded", false);
        p.put("createTime", now());
        m.partitions.add(p);
    }

    void register() {
        api.on(ServerApi.ACCOUNT_SELECTALL, GET, null, (m, req) -> {
            JSONArray list = new JSONArray();
            for (String[] g : GAMES) {
                JSONObject o = new JSONObject(true);
                o.put("id", g[0]);
                o.put("gameName", g[1]);
                list.add(o);
            }
            return ok("成功", list);
        });
        // game names
        api.on(ServerApi.ACCOUNT_GAME_INFO, POST, null, this::gameInfoList);
        api.on(ServerApi.ACCOUNT_GAME_ADD, POST, "YouXiMingChengGuanLi", this::gameInfoAdd);
        api.on(ServerApi.ACCOUNT_GAME_GET_UPDATE, POST, "YouXiMingChengGuanLi",
                (m, req) -> ok("成功", copy(gameInfoOf(m, need(req, "id", "请选择游戏名称")))));
        api.on(ServerApi.ACCOUNT_GAME_UPDATE, POST, "YouXiMingChengGuanLi", this::gameInfoUpdate);
        // templates
        api.on(ServerApi.ACCOUNT_SELECTPAGE, POST, "FenQuMuBan", (m, req) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : m.templates) rows.add(templateRow(t));
            return ok("成功", page(req, rows));
        });
        api.on(ServerApi.TEMPLATEINFO, POST, "FenQuMuBan",
                (m, req) -> ok("成功", copy(templateOf(m, need(req, "id", "请选择模板")))));
        api.on(ServerApi.ACCPOUNT_ADD, POST, "FenQuMuBan", (m, req) -> saveTemplate(m, req, null));
        api.on(ServerApi.ACCPOUNT_UPDATE, POST, "FenQuMuBan",
                (m, req) -> saveTemplate(m, req, templateOf(m, need(req, "id", "请选择模板"))));
        api.on(ServerApi.ACCOUNT_DELETE_TEMPLATE, POST, "FenQuMuBan", this::deleteTemplate);
        api.on(ServerApi.ACCOUNT_LISTBYGAMEID, POST, null, this::templatesOfGame);
        api.on(ServerApi.ACCOUNT_TEMPLATE_SELECTALL, POST, null, this::templatesOfGame);
        // groups
        api.on(ServerApi.ACCOUNT_SELECT_GROUPLIST, POST, null, (m, req) -> {
            JSONArray list = new JSONArray();
            for (JSONObject g : m.groups) list.add(copy(g));
            return ok("成功", list);
        });
        api.on(ServerApi.ACCPOUNT_GROUP_ADD, POST, "FenZuGuanLi", this::groupAdd);
        api.on(ServerApi.ACCPOUNT_GROUP_UPDATE, POST, "FenZuGuanLi", this::groupUpdate);
        api.on(ServerApi.ACCPOUNT_GROUP_DELETE, POST, "FenZuGuanLi", this::groupDelete);
        // partitions
        api.on(ServerApi.ACCOUNT_SELECT_AREALIST, POST, null, this::partitionsOfGroup);
        api.on(ServerApi.ACCOUNT_PARTITION_SEECTPAGE, POST, "FenQuGuanLi", (m, req) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : m.partitions) rows.add(partitionRow(m, p));
            return ok("成功", page(req, rows));
        });
        api.on(ServerApi.ACCOUNT_PARTITION_FIND, POST, "FenQuGuanLi",
                (m, req) -> ok("成功", partitionDetail(m, partitionOf(m, need(req, "partitionId", "请选择分区")))));
        api.on(ServerApi.ACCOUNT_CREATE_PARTITION, POST, "AnZhuangFenQu", (m, req) -> savePartition(m, req, null));
        api.on(ServerApi.ACCOUNT_UPDATE_PARTITION, POST, "FenQuGuanLi", (m, req) -> {
            String id = text(req, "partitionId");
            return savePartition(m, req, partitionOf(m, id.isEmpty() ? need(req, "id", "请选择分区") : id));
        });
        api.on(ServerApi.ACCOUNT_TESTING, POST, "FenQuGuanLi", this::testing);
        api.on(ServerApi.ACCOUNT_LOADPARTION, POST, "FenQuGuanLi", this::load);
    }

    // ---- game names ----

    private JSONObject gameInfo(Merchant m, String gameId, String gameInfoName, String describe) {
        JSONObject o = new JSONObject(true);
        o.put("id", api.nextId());
        o.put("gameId", gameId);
        o.put("gameName", gameName(gameId));
        o.put("gameInfoName", gameInfoName);
        o.put("describe", describe);
        o.put("merchantId", m.merchantId);
        o.put("createTime", now());
        o.put("lastUpdateTime", now());
        return o;
    }

    private static JSONObject gameInfoOf(Merchant m, String id) {
        JSONObject o = Merchant.find(m.gameInfos, "id", id);
        if (o == null) throw refuse("游戏名称不存在");
        return o;
    }

    private static void checkGameInfoName(Merchant m, String gameId, String name, JSONObject self) {
        for (JSONObject o : m.gameInfos) {
            if (o != self && gameId.equals(o.getString("gameId")) && name.equals(o.getString("gameInfoName"))) {
                throw refuse("游戏名称已存在");
            }
        }
    }

    private Reply gameInfoList(Merchant m, Req req) {
        String gameId = text(req, "gameId");
        if (gameId.isEmpty()) return ok("成功", page(req, m.gameInfos));
        if (gameName(gameId) == null) throw refuse("游戏类型不存在");
        JSONArray list = new JSONArray();
        for (JSONObject o : m.gameInfos) {
            if (gameId.equals(o.getString("gameId"))) list.add(copy(o));
        }
        JSONObject o = new JSONObject(true);
        o.put("list", list);
        o.put("total", list.size());
        return ok("成功", o);
    }

    private Reply gameInfoAdd(Merchant m, Req req) {
        String gameId = need(req, "gameId", "请选择游戏类型");
        if (gameName(gameId) == null) throw refuse("游戏类型不存在");
        String name = need(req, "gameInfoName", "请输入游戏名称");
        checkGameInfoName(m, gameId, name, null);
        m.gameInfos.add(gameInfo(m, gameId, name, text(req, "describe")));
        return ok("添加成功", null);
    }

    private Reply gameInfoUpdate(Merchant m, Req req) {
        JSONObject o = gameInfoOf(m, need(req, "id", "请选择游戏名称"));
        String name = need(req, "gameInfoName", "请输入游戏名称");
        checkGameInfoName(m, o.getString("gameId"), name, o);
        o.put("gameInfoName", name);
        o.put("describe", text(req, "describe"));
        o.put("lastUpdateTime", now());
        return ok("修改成功", null);
    }

    // ---- templates ----

    private static JSONObject templateOf(Merchant m, String id) {
        JSONObject t = Merchant.find(m.templates, "id", id);
        if (t == null) throw refuse("模板不存在");
        return t;
    }

    private static JSONObject templateRow(JSONObject t) {
        JSONObject o = new JSONObject(true);
        o.put("id", t.getString("id"));
        o.put("templateName", t.getString("templateName"));
        o.put("gameId", t.getString("gameId"));
        o.put("gameName", gameName(t.getString("gameId")));
        o.put("gameCurrencyName", t.getString("gameCurrencyName"));
        o.put("subscriptionRatio", t.getString("subscriptionRatio"));
        return o;
    }

    /** Adds (old null) or replaces a template with the whole posted body; id/gameId/merchantId stay the server's. */
    private Reply saveTemplate(Merchant m, Req req, JSONObject old) {
        String gameId = old != null ? old.getString("gameId") : need(req, "gameId", "请选择游戏类型");
        if (gameName(gameId) == null) throw refuse("游戏类型不存在");
        String name = need(req, "templateName", "请输入模板名称");
        need(req, "scriptCommand", "请输入脚本命令");
        String ratio = need(req, "subscriptionRatio", "请输入兑换比例");
        if (!ratio.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(ratio) <= 0) throw refuse("兑换比例格式错误");
        String type = need(req, "gameCurrencyType", "请选择游戏币类型");
        if (!CURRENCY_TYPES.contains(type)) throw refuse("游戏币类型错误");
        need(req, "gameCurrencyName", type.equals("CUSTOM") || type.equals("RMB") ? "请输入自定义游戏币" : "请输入游戏币名称");
        for (JSONObject t : m.templates) {
            if (t != old && name.equals(t.getString("templateName"))) throw refuse("模板名称已存在");
        }
        JSONObject t = copy(req.body);
        t.put("id", old != null ? old.getString("id") : api.nextId());
        t.put("gameId", gameId);
        t.put("merchantId", m.merchantId);
        t.put("templateStatus", "1");
        t.put("createTime", old != null ? old.getString("createTime") : now());
        if (old == null) {
            m.templates.add(t);
            return ok("添加成功", null);
        }
        m.templates.set(m.templates.indexOf(old), t);
        return ok("修改成功", null);
    }

    private Reply deleteTemplate(Merchant m, Req req) {
        JSONObject t = templateOf(m, need(req, "id", "请选择模板"));
        if (Merchant.find(m.partitions, "templateId", t.getString("id")) != null) {
            throw refuse("模板已被分区使用，不能删除");
        }
        m.templates.remove(t);
        return ok("删除成功", null);
    }

    private Reply templatesOfGame(Merchant m, Req req) {
        String gameId = need(req, "gameId", "请选择游戏类型");
        if (gameName(gameId) == null) throw refuse("游戏类型不存在");
        JSONArray list = new JSONArray();
        for (JSONObject t : m.templates) {
            if (gameId.equals(t.getString("gameId"))) list.add(templateRow(t));
        }
        return ok("成功", list);
    }

    // ---- groups ----

    private static JSONObject groupOf(Merchant m, String groupsId) {
        JSONObject g = Merchant.find(m.groups, "groupsId", groupsId);
        if (g == null) throw refuse("分组不存在");
        return g;
    }

    private static String groupName(Merchant m, Req req, JSONObject self) {
        String name = need(req, "groupName", "请输入分组名称");
        for (JSONObject g : m.groups) {
            if (g != self && name.equals(g.getString("groupName"))) throw refuse("分组名称已存在");
        }
        return name;
    }

    private Reply groupAdd(Merchant m, Req req) {
        JSONObject g = new JSONObject(true);
        g.put("groupName", groupName(m, req, null));
        g.put("groupsId", api.nextId());
        m.groups.add(g);
        return ok("添加成功", null);
    }

    private Reply groupUpdate(Merchant m, Req req) {
        JSONObject g = groupOf(m, need(req, "id", "请选择分组"));
        g.put("groupName", groupName(m, req, g));
        return ok("修改成功", null);
    }

    private Reply groupDelete(Merchant m, Req req) {
        JSONObject g = groupOf(m, need(req, "id", "请选择分组"));
        for (JSONObject p : m.partitions) {
            if (p.getJSONArray("groupsIds").contains(g.getString("groupsId"))) throw refuse("分组下还有分区，不能删除");
        }
        m.groups.remove(g);
        return ok("删除成功", null);
    }

    // ---- partitions ----

    private static JSONObject partitionOf(Merchant m, String id) {
        JSONObject p = Merchant.find(m.partitions, "id", id);
        if (p == null) throw refuse("分区不存在");
        return p;
    }

    private Reply partitionsOfGroup(Merchant m, Req req) {
        String groupsId = text(req, "groupsId");
        if (!groupsId.isEmpty()) groupOf(m, groupsId);
        JSONArray list = new JSONArray();
        for (JSONObject p : m.partitions) {
            if (!groupsId.isEmpty() && !p.getJSONArray("groupsIds").contains(groupsId)) continue;
            JSONObject o = new JSONObject(true);
            o.put("id", p.getString("id"));
            o.put("partitionName", p.getString("partitionName"));
            list.add(o);
        }
        return ok("成功", list);
    }

    private static JSONObject partitionRow(Merchant m, JSONObject p) {
        JSONObject t = Merchant.find(m.templates, "id", p.getString("templateId"));
        JSONObject info = Merchant.find(m.gameInfos, "id", p.getString("gameInfoId"));
        JSONObject o = new JSONObject(true);
        o.put("id", p.getString("id"));
        o.put("partitionName", p.getString("partitionName"));
        o.put("gameInfoName", info == null ? "" : info.getString("gameInfoName"));
        o.put("gameCurrencyName", t == null ? "" : t.getString("gameCurrencyName"));
        o.put("serverIp", p.getString("serverIp"));
        o.put("installPath", p.getString("installPath"));
        return o;
    }

    private static JSONObject partitionDetail(Merchant m, JSONObject p) {
        JSONObject o = partitionRow(m, p);
        for (String key : new String[]{"gameId", "templateId", "gameInfoId", "isCScript", "treasureOn", "portNum",
                "openingTime", "openingTimeStatus", "serviceAgreement"}) {
            o.put(key, p.getString(key));
        }
        o.put("partitionId", p.getString("id"));
        JSONArray groups = new JSONArray();
        for (Object id : p.getJSONArray("groupsIds")) {
            JSONObject g = Merchant.find(m.groups, "groupsId", id.toString());
            if (g != null) groups.add(copy(g));
        }
        o.put("groupAndPartitions", groups);
        return o;
    }

    /** Creates (old null) or changes a partition from the posted form. */
    private Reply savePartition(Merchant m, Req req, JSONObject old) {
        String name = need(req, "partitionName", "请输入分区名称");
        for (JSONObject p : m.partitions) {
            if (p != old && name.equals(p.getString("partitionName"))) throw refuse("分区名称已存在");
        }
        JSONObject t = templateOf(m, need(req, "templateId", "请选择模板"));
        JSONObject info = gameInfoOf(m, need(req, "gameInfoId", "请选择游戏名称"));
        if (!t.getString("gameId").equals(info.getString("gameId"))) throw refuse("游戏名称与模板不属于同一游戏");
        JSONArray groupsIds = new JSONArray();
        JSONArray posted = req.body.getJSONArray("groupAndPartitions");
        if (posted != null) {
            for (Object g : posted) {
                String id = g instanceof JSONObject ? ((JSONObject) g).getString("groupsId") : String.valueOf(g);
                groupOf(m, id);
                if (!groupsIds.contains(id)) groupsIds.add(id);
            }
        }
        if (groupsIds.isEmpty()) throw refuse("请选择分组");
        String port = text(req, "portNum");
        if (!port.isEmpty() && !validPort(port)) throw refuse("端口格式错误");
        String opening = text(req, "openingTime");
        if (!opening.isEmpty()) opening = bound(opening, false);
        String isCScript = text(req, "isCScript");
        if (!isCScript.equals("0") && !isCScript.equals("1")) throw refuse("是否创建小号参数错误");
        String treasureOn = text(req, "treasureOn");
        if (!treasureOn.equals("YES") && !treasureOn.equals("NO")) throw refuse("是否自动搜宝参数错误");

        JSONObject p = old != null ? old : new JSONObject(true);
        String[] server = {p.getString("serverIp"), p.getString("portNum"), p.getString("installPath"), p.getString("templateId")};
        if (old == null) p.put("id", api.nextId());
        p.put("partitionName", name);
        p.put("gameId", t.getString("gameId"));
        p.put("templateId", t.getString("id"));
        p.put("gameInfoId", info.getString("id"));
        p.put("installPath", text(req, "installPath"));
        p.put("isCScript", isCScript);
        p.put("treasureOn", treasureOn);
        p.put("portNum", port);
        p.put("serverIp", text(req, "serverIp"));
        p.put("openingTime", opening);
        p.put("openingTimeStatus", text(req, "openingTimeStatus"));
        p.put("serviceAgreement", text(req, "serviceAgreement"));
        p.put("groupsIds", groupsIds);
        if (old == null) {
            p.put("loaded", false);
            p.put("createTime", now());
            m.partitions.add(p);
            return ok("安装成功", null);
        }
        String[] now = {p.getString("serverIp"), p.getString("portNum"), p.getString("installPath"), p.getString("templateId")};
        if (!Arrays.equals(server, now) && p.getBooleanValue("loaded")) {
            // the game server runs the old settings until the partition is loaded again
            p.put("loaded", false);
            return ok("修改成功，请重新加载分区", null);
        }
        return ok("修改成功", null);
    }

    private static boolean validPort(String port) {
        if (!port.matches("\\d{1,5}")) return false;
        int n = Integer.parseInt(port);
        return n >= 1 && n <= 65535;
    }

    private static boolean validHost(String ip) {
        if (ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String part : ip.split("\\.")) {
                if (Integer.parseInt(part) > 255) return false;
            }
            return true;
        }
        return ip.matches("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*")
                && !ip.matches("[\\d.]+");
    }

    /** What is missing or wrong for the game server to reach the partition; empty when ready. */
    private static List<String> problems(Merchant m, JSONObject p) {
        List<String> list = new ArrayList<>();
        String ip = p.getString("serverIp");
        String port = p.getString("portNum");
        if (ip == null || ip.isEmpty()) list.add("服务器IP为空");
        else if (!validHost(ip)) list.add("服务器IP格式错误");
        if (port == null || port.isEmpty()) list.add("端口为空");
        else if (!validPort(port)) list.add("端口格式错误");
        String path = p.getString("installPath");
        if (path == null || path.isEmpty()) list.add("安装路径为空");
        if (Merchant.find(m.templates, "id", p.getString("templateId")) == null) list.add("模板不存在");
        if (Merchant.find(m.gameInfos, "id", p.getString("gameInfoId")) == null) list.add("游戏名称不存在");
        return list;
    }

    private Reply testing(Merchant m, Req req) {
        JSONObject p = partitionOf(m, need(req, "partitionId", "请选择分区"));
        List<String> problems = problems(m, p);
        if (!problems.isEmpty()) throw refuse("检测未通过：" + String.join("，", problems));
        return ok("检测通过：" + p.getString("serverIp") + ":" + p.getString("portNum") + " " + p.getString("installPath")
                + (p.getBooleanValue("loaded") ? "（已加载）" : "（未加载）"), null);
    }

    private Reply load(Merchant m, Req req) {
        JSONObject p = partitionOf(m, need(req, "partitionId", "请选择分区"));
        if (p.getBooleanValue("loaded")) throw refuse("分区已加载，无需重复加载");
        List<String> problems = problems(m, p);
        if (!problems.isEmpty()) throw refuse("分区配置不完整，无法加载：" + String.join("，", problems));
        p.put("loaded", true);
        p.put("loadTime", now());
        api.orders.deliver(m, p.getString("id"));
        return ok("加载成功", null);
    }
}
