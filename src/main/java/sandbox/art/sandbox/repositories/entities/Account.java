/*
 * Keeps the user's account between server refreshes. applyModel overwrites id, username, email,
 * both flags, properties and family each time it runs, but never touches the bearer, so the token
 * set through setBearer survives every refresh. The setters let the app change username, bearer,
 * subscription and family locally until the next applyModel replaces all of them except the
 * bearer. isLoggedIn and hasProperty read the stored state without changing it.
 */
package sandbox.art.sandbox.repositories.entities;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.api.models.AccountModel;

/**
 * The user's account as the app keeps it (as JSON in the "Account" preferences): the bearer token
 * for the restricted API and what the server last told about the account.
 */
public class Account {

    /**
     * Username length limits; setUsername itself does not check them.
     */
    public static final int MIN_USERNAME_LENGTH = 3;
    public static final int MAX_USERNAME_LENGTH = 20;

    public enum Property {
        USERNAME_IS_SET
    }

    @Expose private String id;
    @Expose private String bearer;
    @Expose private String username;
    @Expose private String email;
    @Expose private List<Property> properties = new ArrayList<>();
    @Expose private boolean subscriptionActive;
    @Expose private boolean familyHost;
    @Expose private ArrayList<FamilyMember> family = new ArrayList<>();

    /** Takes every value the server sent; property names the app does not know are dropped. */
    public void applyModel(AccountModel model) {
        id = model.id;
        username = model.username;
        email = model.email;
        subscriptionActive = model.subscriptionActive;
        familyHost = model.familyHost;
        // A fresh list is built on every apply, so a property the server no longer sends does not
        // linger from an earlier apply.
        properties = new ArrayList<>();
        // A null list from the server leaves the account with no properties rather than keeping
        // the old ones.
        if (model.properties != null) {
            for (String name : model.properties) {
                try {
                    // valueOf throws for a name the enum lacks, such as a property newer than this
                    // app, and the loop goes on with the next name.
                    properties.add(Property.valueOf(name));
                } catch (IllegalArgumentException e) {
                    // unknown property
                }
            }
        }
        // The family is copied into a new list, so later edits to the model's list don't reach the
        // account; a null family becomes an empty list.
        family = model.family != null ? new ArrayList<>(model.family) : new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public String getBearer() {
        return bearer;
    }

    public void setBearer(String bearer) {
        this.bearer = bearer;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    /** An account that signed in with a login has an email. */
    public boolean isLoggedIn() {
        return email != null && !email.isEmpty();
    }

    public boolean hasProperty(Property property) {
        // The null check makes an account whose properties are null answer false instead of
        // throwing.
        return properties != null && properties.contains(property);
    }

    public boolean isSubscriptionActive() {
        return subscriptionActive;
    }

    public void setSubsribtionActive() {
        subscriptionActive = true;
    }

    public void setSubsDeactive() {
        subscriptionActive = false;
    }

    public boolean isFamilyHost() {
        return familyHost;
    }

    /**
     * Returns the live list, so a caller's edits change the account itself.
     */
    public ArrayList<FamilyMember> getFamily() {
        return family;
    }

    /**
     * Stores the list as given, not a copy.
     */
    public void setFamily(ArrayList<FamilyMember> family) {
        this.family = family;
    }

    public static class FamilyMember {
        @Expose private final String accountId;
        @Expose private String accountAliasName;

        /**
         * accountId is fixed once the member is created; only the alias can be changed later.
         */
        public FamilyMember(String accountId, String accountAliasName) {
            this.accountId = accountId;
            this.accountAliasName = accountAliasName;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getAccountAliasName() {
            return accountAliasName;
        }

        public void setAccountAliasName(String accountAliasName) {
            this.accountAliasName = accountAliasName;
        }
    }
}
