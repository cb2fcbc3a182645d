package settings;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import sandbox.art.sandbox.adapters.models.Settings.SettingViewType;
import sandbox.art.sandbox.repositories.entities.Account;

/**
 * The QR code that another device scans to join this account's family; it encodes the member.
 */
public class QrCodeItem implements ListItem {
    public final Account.FamilyMember member;

    public QrCodeItem(Account.FamilyMember member) {
        this.member = member;
    }

    /** The text the code carries: the member as JSON. */
    public String getContent() {
        return new Gson().toJson(member);
    }

    /** The member a scanned code carries, or null when the text is no member code. */
    public static Account.FamilyMember parse(String content) {
        try {
            Account.FamilyMember member = new Gson().fromJson(content, Account.FamilyMember.class);
            return member != null && member.getAccountId() != null ? member : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Receives the drawn code, on the main thread. */
    public interface Listener extends io.reactivex.functions.Consumer {
    }

    @Override
    public int getViewType() {
        return SettingViewType.FAMILY_MEMBER.ordinal();
    }
}
