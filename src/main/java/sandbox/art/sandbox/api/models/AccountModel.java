package sandbox.art.sandbox.api.models;

import java.util.List;

import sandbox.art.sandbox.repositories.entities.Account;

/**
 * The account as the server returns it; properties are Account.Property names.
 */
public class AccountModel {
    public String id;
    public String username;
    public String email;
    public List<String> properties;
    public boolean subscriptionActive;
    public boolean familyHost;
    public List<Account.FamilyMember> family;
}
