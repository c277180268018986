/*
 * Holds one workflow list item: title, current step, last update, type label, idle days and a
 * pipe-delimited info string. It passes between Android components as a Parcel. getNode, getHost,
 * getNsf, getCid and getAid each re-split info on '|' and pick one field by position. getTypeId
 * turns the type label into a TYPE_ constant, and getNodeShort turns a node code into a short
 * display name. nodeShort is neither written to nor read from the Parcel, so it is lost on a round
 * trip.
 */
package cc.cloudist.yuchaioa.model;

import android.os.Parcel;
import android.os.Parcelable;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.utils.Utils;

public class WorkFlow extends Model implements Parcelable {



    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<WorkFlow> CREATOR = new Parcelable.Creator<WorkFlow>() {
        @Override
        public WorkFlow createFromParcel(Parcel source) {
            return new WorkFlow(source);
        }

        @Override
        public WorkFlow[] newArray(int size) {
            return new WorkFlow[size];
        }
    };
    //名称
    public String title;
    //当前环节
    public String current;
    //最后更新时间
    public String lastTime;
    //最后更新人
    public String lastAuthor;
    //类型 员工自助流程 工作流程 考核通报 经营预算管理
    public String type;
    //几天没动
    public String day;

    /**
     * Pipe-delimited fields: the first goes to the host lookup, the second holds the node after
     * one leading character, and the third to fifth feed getNsf, getCid and getAid.
     */
    public String info;

    public String nodeShort;

    public String fileDbPath;

    /**
     * Returns a fixed display name for each listed node code; any code not listed, including the
     * one stacked on the default label, gets the default name. A null currentNode throws
     * NullPointerException because a String switch dereferences it, and the nodeShort field is not
     * touched.
     */
    public String getNodeShort(String currentNode) {
        String nodeShort = "";
        switch (currentNode) {
            case "N_YC004":
                nodeShort = "联合动力";
                break;
            case "N_YC005":
                nodeShort = "玉柴船动";
                break;
            case "N_YC006":
                nodeShort = "济宁玉柴";
                break;
            case "N_YC009":
                nodeShort = "玉柴重工";
                break;
            case "N_YC010":
                nodeShort = "玉柴动力";
                break;
            case "N_YC011":
                nodeShort = "玉柴润滑油";
                break;
            case "N_YC012":
                nodeShort = "玉柴专汽";
                break;
            case "N_YC013":
                nodeShort = "玉柴物流";
                break;
            case "N_YC015":
                nodeShort = "玉柴物业";
                break;
            case "N_YC016":
                nodeShort = "华原公司";
                break;
            case "N_YC017":
                nodeShort = "玉柴配司";
                break;
            case "N_YC018":
                nodeShort = "玉柴石化";
                break;
            case "N_YC019":
                nodeShort = "玉柴再制造";
                break;
            case "N_YC020":
                nodeShort = "玉林宾馆";
                break;
            case "N_YC021":
                nodeShort = "中晟公司";
                break;
            case "N_2C89B502B6BED1099D17D25B7AD74840":
                nodeShort = "玉柴股份";
                break;
            case "N_D3FFD96DA8E78D95E32EA37C6242D18C":
                nodeShort = "玉柴专卖";
                break;
            case "N_2CC59444E6713AC954F84309A073C45C":
            default:
                nodeShort = "玉柴集司";
        }
        return nodeShort;
    }

    /**
     * Maps each listed type label to its TYPE_ constant; an unlisted label returns 0, the same as
     * TYPE_YGZZLC. type must be non-null, since the String switch throws on null.
     */
    public int getTypeId() {
        int id = 0;
        switch (type) {
            case "员工自助流程":
                id = TYPE_YGZZLC;
                break;
            case "经营预算管理":
                id = TYPE_JYYSGL;
                break;
            case "工作流程":
                id = TYPE_GZLC;
                break;
            case "考核通报":
                id = TYPE_KHTB;
                break;
            case "会议管理":
                id = TYPE_HYGL;
                break;
            case "部门管理":
                id = TYPE_BMGL;
                break;
        }
        return id;
    }

    //type types
    public static final int TYPE_YGZZLC = 0;
    /**
     * These constants are the only values getTypeId returns, 0 through 5 with no gaps.
     */
    public static final int TYPE_JYYSGL = 1;
    public static final int TYPE_GZLC = 2;
    public static final int TYPE_KHTB = 3;
    public static final int TYPE_HYGL = 4;
    public static final int TYPE_BMGL = 5;



    /**
     * No-arg constructor for callers that fill the fields through the setters.
     */
    public WorkFlow() {
    }

    /**
     * Takes the second '|' field and drops its first character: info "h|XABC|db" gives "ABC". info
     * needs at least two fields and a non-empty second one, or an index exception is thrown; the
     * pipe is escaped because split takes a regular expression.
     */
    public String getNode() {
        String[] split = info.split("\\|");
        return split[1].substring(1);
    }

    /**
     * In the development environment returns a fixed host without reading info; otherwise the
     * first '|' field is passed to Utils.getServerHost.
     */
    public String getHost() {
        if (Constants.ENV_DEV) {
            return "oadev01.example";
        } else {
            return Utils.getServerHost(info.split("\\|")[0]);
        }
    }

    /**
     * Third field, or "" when absent; String.split drops trailing empty strings, so "h|n|" splits
     * into two fields and returns "".
     */
    public String getNsf() {
        String[] split =  info.split("\\|");
        if  (split.length >= 3) {
            return split[2];
        } else {
            return "";
        }
    }

    /**
     * Fourth field, or "" when fewer than four remain after trailing empty fields are dropped.
     */
    public String getCid() {
        String[] split = info.split("\\|");
        if (split.length >= 4) {
            return split[3];
        } else {
            return "";
        }
    }

    /**
     * Fifth field, or "" when absent; like the other getters, it re-splits info on every call and
     * throws if info is null.
     */
    public  String getAid() {
        String[] split = info.split("\\|");
        if (split.length >= 5) {
            return split[4];
        } else {
            return "";
        }
    }

    public String getInfo() {
        return info;
    }

    /**
     * Reads the same eight strings in the order writeToParcel writes them; nodeShort is not among
     * them.
     */
    protected WorkFlow(Parcel in) {
        title = in.readString();
        current = in.readString();
        lastTime = in.readString();
        lastAuthor = in.readString();
        type = in.readString();
        day = in.readString();
        info = in.readString();
        fileDbPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(current);
        dest.writeString(lastTime);
        dest.writeString(lastAuthor);
        dest.writeString(type);
        dest.writeString(day);
        dest.writeString(info);
        dest.writeString(fileDbPath);
    }

    @Override
    public String toString() {
        return "WorkFlow{" +
                "title='" + title + '\'' +
                ", current='" + current + '\'' +
                ", lastTime='" + lastTime + '\'' +
                ", lastAuthor='" + lastAuthor + '\'' +
                ", type='" + type + '\'' +
                ", day='" + day + '\'' +
                ", info='" + info + '\'' +
                ", fileDbPath='" + fileDbPath + '\'' +
                '}';
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setLastAuthor(String lastAuthor) {
        this.lastAuthor = lastAuthor;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setNodeShort(String nodeShort) {
        this.nodeShort = nodeShort;
    }

    public void setFileDbPath(String fileDbPath) {
        this.fileDbPath = fileDbPath;
    }
}
