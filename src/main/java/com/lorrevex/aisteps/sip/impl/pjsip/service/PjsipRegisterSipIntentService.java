/*
 * Registers a user's SIP account by rewriting the stack's global settings and storing an account
 * row through the content provider. Both login methods set up credentials and a STUN server, then
 * call buildProfile followed by saveProfile; loginWithTurn also passes TURN realm, proxy and
 * token. buildProfile first deletes a stored profile with the same user name and broadcasts an
 * account-changed intent for it. It then writes TLS, STUN, mobile-network and certificate
 * settings, and builds an unsaved profile with id -1. saveProfile inserts that profile and
 * broadcasts its new id.
 */
package com.lorrevex.aisteps.sip.impl.pjsip.service;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.sip.api.service.RegisterSipIntentService;
import com.tlccomsip.api.SipProfile;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.SettingsEditor;
import unnamed.SipAccountCredentials;
import unnamed.SipUriUtils;

public class PjsipRegisterSipIntentService extends RegisterSipIntentService {

    private static final String logTag = PjsipRegisterSipIntentService.class.getName();

    @Inject
    private Context context;

    public PjsipRegisterSipIntentService() {
        super(logTag);
    }

    private SipProfile buildProfile(SipAccountCredentials credentials) {

        String sipId = credentials.sipUser;

        ArrayList<SipProfile> allProfiles = SipProfile.getAllProfiles(context);

        AppLog.log(logTag, "deleteAccount allProfiles size =  " + allProfiles.size());

        // Because of the break, only the first profile with a matching user name is deleted and
        // announced; any later duplicates are kept.
        for (SipProfile profile : allProfiles) {
            if (profile.getSipUserName().equals(sipId)) {
                context.getContentResolver().delete(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, profile.id), null, null);
                Intent intent = new Intent("com.tlccomsip.service.ACCOUNT_CHANGED");
                // The broadcast carries the deleted row's id, so listeners know which account
                // changed.
                intent.putExtra("id", profile.id);
                context.sendBroadcast(intent);
                AppLog.log(logTag, "deleteAccount profile sipName" + profile.getSipUserName() + " id = " + profile.id);
                break;
            }
        }

        AppLog.debug(logTag, "registerClient sipId = " + credentials.sipUser);

        // Every setting write sits between startEditing and endEditing, so endEditing must stay
        // after the last write.
        SettingsEditor mSettingsEditor = new SettingsEditor(context.getApplicationContext());
        mSettingsEditor.startEditing();
        mSettingsEditor.setBoolean("use_video", true);
        mSettingsEditor.setBoolean("enable_tls", true);
        // This TLS port matches the ':5061' used in the registrar and proxy URIs built below.
        mSettingsEditor.setString("network_tls_transport_port", "5061");
        mSettingsEditor.setBoolean("enable_stun", true);
        // Without a STUN server, STUN stays enabled and the previously stored stun_server value is
        // left as it was.
        if (credentials.stunServer != null)
            mSettingsEditor.setString("stun_server", credentials.stunServer);
        mSettingsEditor.setBoolean("use_3g_in", true);
        mSettingsEditor.setBoolean("use_3g_out", true);
        mSettingsEditor.setBoolean("use_gprs_in", true);
        mSettingsEditor.setBoolean("use_gprs_out", true);
        mSettingsEditor.setBoolean("use_edge_in", true);
        mSettingsEditor.setBoolean("use_edge_out", true);
        mSettingsEditor.setBoolean("enable_tls", true);
        // UDP and TCP are switched off, so TLS is the only transport enabled here.
        mSettingsEditor.setBoolean("enable_udp", false);
        mSettingsEditor.setBoolean("enable_tcp", false);
        // The settings take file paths, so the raw PEM resources are written to files first; a
        // null path sends the code into the branch that clears the settings.
        String cacert1Path = credentials.saveRawResourceToFile(R.raw.cacert1, "cacert1.pem");
        String cakey1Path = credentials.saveRawResourceToFile(R.raw.cakey1, "cakey1.pem");
        AppLog.debug(SipAccountCredentials.TAG, "cacert1Path =  " + cacert1Path + " cakey1Path = " + cakey1Path);
        // If either file is missing, all four TLS file settings are cleared together, so a
        // certificate is never left paired with no key.
        if (cacert1Path == null || cakey1Path == null)
        {
            mSettingsEditor.setString("cert_file", "");
            mSettingsEditor.setString("ca_list_file", "");
            mSettingsEditor.setString("privkey_file", "");
            mSettingsEditor.setString("tls_password", "");
        } else
        {
            mSettingsEditor.setString("cert_file", cacert1Path);
            // The same certificate file serves as both the client certificate and the CA list.
            mSettingsEditor.setString("ca_list_file", cacert1Path);
            mSettingsEditor.setString("privkey_file", cakey1Path);
            mSettingsEditor.setString("tls_password", "TLS_KEY_PASSWORD_PLACEHOLDER");
        }
        // TURN is switched on globally only when TURN credentials exist; otherwise the earlier
        // enable_turn value is not touched.
        if (credentials.hasCredentials())
            mSettingsEditor.setBoolean("enable_turn", true);
        mSettingsEditor.setBoolean("support_multiple_calls", true);

        mSettingsEditor.endEditing();

        SipProfile account = new SipProfile();
        // The assignment inside the array initializer sets regUri and reuses the same string as
        // the only proxy; for example, domain d gives 'sip:d:5061' for both.
        account.proxies = new String [] {account.regUri = "sip:" + credentials.sipDomain + ":5061"};
        account.username = credentials.sipUser;
        account.data = credentials.password;
        account.realm = credentials.sipDomain;
        // The account id wraps the encoded user and the domain in angle brackets; for example,
        // user u at domain d gives '<sip:u@d>' when encoding leaves u unchanged.
        account.accId = "<" + "sip:" + SipUriUtils.encodeUser(credentials.sipUser)  + "@" + credentials.sipDomain + ">";
        account.primaryKey = -1;
        // An id of -1 marks the profile as not yet stored, and saveProfile relies on it to choose
        // insert over update.
        account.id = -1L;
        account.displayName = credentials.sipUser;
        account.wizard = "AISTEPS_" + credentials.sipUser;
        account.transport = 3;
        account.defaultUriScheme = "sip";
        account.active = true;
        account.priority = 100;
        account.publishEnabled = 0;
        account.regTimeout = 900;
        account.kaInterval = 0;
        account.pidfTupleId = "null";
        account.allowContactRewrite = true;
        account.contactRewriteMethod = 2;
        account.allowViaRewrite = false;
        account.allowSdpNatRewrite = false;
        account.scheme = "Digest";
        account.dataType = 0;
        account.initialAuth = false;
        account.useSrtp = -1;
        account.useZrtp = -1;
        account.regUseProxy = 3;
        account.sipStack = 0;
        account.regDelayBeforeRefresh = -1;
        account.tryCleanRegisters = 1;
        account.icon = null;
        account.useRfc5626 = true;
        // This fixed instance id is shared by every account built here.
        account.rfc5626InstanceId = "<urn:uuid:7b132ed6-b450-46d2-9a65-8fc001d17fdb>";
        account.vidInAutoShow = -1;
        account.vidOutAutoTransmit = -1;
        account.rtpPort = -1;
        account.rtpEnableQos = -1;
        account.rtpQosDscp = -1;
        account.mwiEnabled = true;
        account.sipStunUse = 1;
        account.mediaStunUse = -1;
        account.iceCfgUse = -1;
        account.iceCfgEnable = 0;

        // The TURN user is filled from the realm and the TURN password from the auth token, not
        // from the SIP user and password.
        if (credentials.hasCredentials()) {
            account.turnCfgUse = 1;

            account.turnCfgEnable = 1;
            account.turnCfgServer = credentials.proxy;
            account.turnCfgUser = credentials.realm;
            account.turnCfgPassword = credentials.authToken;
        } else {
            // turnCfgUse is 1 in both branches; only turnCfgEnable differs between them.
            account.turnCfgUse = 1;

            account.turnCfgEnable = 0;
        }
        account.ipv6MediaUse = 0;

        AppLog.log(logTag, "account.id = " + account.id + " sipId = " + credentials.sipUser);

        return account;
    }

    private void saveProfile(SipProfile account) {
        account.active = true;
        // A new profile gets its real id from the URI returned by the insert, so the broadcast
        // below always carries a stored id.
        if (account.id == -1L) {
            // This is a new account
            Uri uri = context.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
            account.id = ContentUris.parseId(uri);
        } else {
            context.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), account.getDbContentValues(),
                    null, null);
        }
        // The broadcast comes after the provider write, so listeners that read the row see the new
        // values.
        Intent intent = new Intent("com.tlccomsip.service.ACCOUNT_CHANGED");
        intent.putExtra("id", account.id);
        context.sendBroadcast(intent);
    }

    @Override
    public final void login(String sipUser, String password) {

        // Both login paths use the same SIP domain and STUN server; they differ only in the TURN
        // values passed to the credentials.
        SipAccountCredentials credentials = new SipAccountCredentials(this, sipUser, "vod.service.example", sipUser, password);
        credentials.stunServer = "stun.vod.service.example:3748";
        SipProfile account = buildProfile(credentials);
        saveProfile(account);
    }

    @Override
    public final void loginWithTurn(String sipUser, String password, String realm, String turnProxy, String turnAuthToken) {
        SipAccountCredentials credentials = new SipAccountCredentials(this, sipUser, "vod.service.example", sipUser, password, realm, turnProxy, turnAuthToken);
        credentials.stunServer = "stun.vod.service.example:3748";
        SipProfile account = buildProfile(credentials);
        saveProfile(account);
    }
}
