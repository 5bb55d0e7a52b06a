/*
 * A fixed table of twenty-four region codes, each paired with the lowercase aliases that stand for
 * it: native-script names, English names, city names and short airport or country codes.
 */
package io.nautilus.android.viewmodel;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * Entries keep the order they are written in, so a scan of the list meets HK, TW and MO before CN,
 * whose aliases include the bare 中国. A few codes do not appear among their own aliases: MO, ID and
 * IN list no two-letter code, and UK is used in place of GB. Aliases mix single words, multi-word
 * names such as "los angeles" and "ho chi minh", and three-letter codes such as "lax" and "sin".
 */
public abstract class NodeDisplayInfoKt {
    // Region code paired with the lowercase names and airport/city codes that identify it in node names.
    public static final List<Pair<String, List<String>>> REGION_ALIASES = CollectionsKt.listOf(new Pair("HK", CollectionsKt.listOf("中国香港", "香港", "港", "hong kong", "hkg", "hk")), new Pair("TW", CollectionsKt.listOf("中国台湾", "台湾", "台灣", "臺灣", "台北", "taiwan", "taipei", "tpe", "tw")), new Pair("MO", CollectionsKt.listOf("中国澳门", "澳门", "macau", "macao")), new Pair("CN", CollectionsKt.listOf("中国大陆", "中国", "大陆", "china", "beijing", "shanghai", "cn")), new Pair("JP", CollectionsKt.listOf("日本", "东京", "大阪", "japan", "tokyo", "osaka", "nrt", "hnd", "kix", "jp")), new Pair("SG", CollectionsKt.listOf("新加坡", "狮城", "singapore", "sin", "sg")), new Pair("US", CollectionsKt.listOf("美国", "美國", "洛杉矶", "纽约", "西雅图", "united states", "los angeles", "new york", "seattle", "silicon valley", "lax", "sjc", "us")), new Pair("KR", CollectionsKt.listOf("韩国", "韓國", "首尔", "首爾", "south korea", "seoul", "icn", "kr")), new Pair("UK", CollectionsKt.listOf("英国", "英國", "伦敦", "倫敦", "united kingdom", "london", "lhr", "uk")), new Pair("DE", CollectionsKt.listOf("德国", "德國", "法兰克福", "germany", "frankfurt", "fra", "de")), new Pair("FR", CollectionsKt.listOf("法国", "法國", "巴黎", "france", "paris", "fr")), new Pair("NL", CollectionsKt.listOf("荷兰", "阿姆斯特丹", "netherlands", "amsterdam", "ams", "nl")), new Pair("AU", CollectionsKt.listOf("澳大利亚", "澳洲", "悉尼", "australia", "sydney", "syd", "au")), new Pair("CA", CollectionsKt.listOf("加拿大", "多伦多", "温哥华", "canada", "toronto", "vancouver", "yyz", "ca")), new Pair("RU", CollectionsKt.listOf("俄罗斯", "俄羅斯", "莫斯科", "russia", "moscow", "ru")), new Pair("TH", CollectionsKt.listOf("泰国", "泰國", "曼谷", "thailand", "bangkok", "th")), new Pair("VN", CollectionsKt.listOf("越南", "河内", "胡志明", "vietnam", "hanoi", "ho chi minh", "vn")), new Pair("PH", CollectionsKt.listOf("菲律宾", "菲律賓", "马尼拉", "philippines", "manila", "ph")), new Pair("MY", CollectionsKt.listOf("马来西亚", "馬來西亞", "吉隆坡", "malaysia", "kuala lumpur", "my")), new Pair("BR", CollectionsKt.listOf("巴西", "brazil", "sao paulo", "br")), new Pair("ID", CollectionsKt.listOf("印度尼西亚", "雅加达", "indonesia", "jakarta")), new Pair("IN", CollectionsKt.listOf("印度", "孟买", "india", "mumbai")), new Pair("TR", CollectionsKt.listOf("土耳其", "turkey", "türkiye", "istanbul", "tr")), new Pair("AE", CollectionsKt.listOf("阿联酋", "迪拜", "united arab emirates", "dubai", "uae", "ae")));
}
