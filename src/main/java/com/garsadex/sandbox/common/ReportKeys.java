package com.garsadex.sandbox.common;

import java.util.HashMap;

/**
 * 界面与上报用到的文案和键，文案由 StringResources 填充
 */
public final class ReportKeys {

    private ReportKeys() {
    }

    public static void init() {
        StringResources.populateStrings();
    }

    public static final class constants {
        public static String account, certificate, username, password, verification, logIn,
                logInRecordingMode, rememberMe, autoLogin, pleaseWait, connecting, creatingVpnTunnel,
                disconnecting, failure, unableToConnectVpn, loginFailure, errorUnknown,
                checkNetworkConnection, notSupported, tryAgain, back, exit, ok, cancel, finish,
                passwordMustChange, loginSuccessful, logoutSuccessful, usernameOrPasswordRequired,
                importCertificateFailed, certificateRequired, certificateExists, certificatePasswordInvalid,
                certificatePasswordRequired, selectCertificate, importAction, finishCert, backCert,
                passwordCert, backSecond, okSecond, cancelSecond, passwordSelect, selectPassword,
                certificateLabel, passwordColon, verificationCode, okVerification, backVerification,
                typePictureText, change, wordRequired, usernameOrPasswordInvalid, trialExpired, sms,
                otpSentType, sendAgain, backOtp, okOtp, error, otpRequired, sendingRequest, otpSent,
                primaryAuthNotPerformed, errorSendingOtpAgain, bruteForceAccountLocked, bruteForceIpLocked,
                networkConnectionError, previousOtpValid, notSuitablePublicAccount, token, backToken,
                okToken, passcode, chap, tips, credential, passwordCredential, patternPassword, drawPattern,
                leaveScreenAfterDrawing, atLeastFourDots, patternSaved, reset, patternMustMatch,
                drawPatternAgain, passwordIncorrectAttempts, forgetPassword, logoutChangeUser,
                patternPasswordSaved, forgetPasswordLink, patternForgottenRelogin, patternPasswordCleared,
                loginToSetPattern, reLogin, sessionTimesOut, sessionTimedOutMessage,
                sessionExpiredReconnecting, checkingNetwork, ssoRecording, startSsoRecording, yes, no,
                ssoConfigInitFailed, verificationCodeRequired, okSso, exitSso, sso,
                submittingVerificationCode, verificationCodeDigits, unableToConnectServer,
                verificationFailure, ssoTitle, unableToConnectRetry, tryAgainSso, ssoLabel, retrying,
                unableToConnectServerAgain, verificationSuccess, verificationCodeError,
                unableToConnectStartRecording, recordingTimedOut, unknownError, unableToConnectServerThird,
                submit, randcode, requirePermission, permissionsNeeded, request, requestPermissionsFailed,
                launch, hardwareIdPermissions, authCheckFailed, authFrozen, authResultUnknown,
                authParamError, authHigherRank, authResultIllegal, deviceNotAuthorized, authRandomError,
                authNetError, errorContactAdmin, completeActionUsing, completeActionUsingApp, openWith,
                openWithApp, editWith, editWithApp, shareWith, shareWithApp, noAppsCanPerform, chooseAction,
                justOnce, always, useDifferentApp, disallowShare, chooseApplication, aworkLoggedOut,
                aworkLoggedOutLaunch, launchAwork, cannotLaunchAwork, tooManyAttempts, accountLockedAttempts,
                errorTitle, notAllowPersonalArea, enterWorkArea, pleaseEnterPattern, changePassword,
                newPassword, confirmNewPassword, okPassword, modifyingPassword, modifyPasswordError,
                passwordNotComply, newPasswordsMismatch, passwordMinLength, passwordNeedComply,
                safeComponentNotInstalled, safeMediaNotInstalled, safeDownloadNotInstalled,
                loadingConfiguration, initializationFailed, confirmStoragePermission, confirmPermissions,
                cannotLaunchRecording, notice, pleaseInstallFirst, possibleCauses, contentsCannotPaste,
                html5AppUnavailable, securityCopied;
        public static HashMap<String, String> permissionDescriptions;
        public static String[] modifyPasswordMessages;
        public static String[] passwordPolicyMessages;
    }

    public static final class ClipboardConstants {
        static {
            init();
        }

        public static final String blockedClipboardText = constants.contentsCannotPaste;
        public static final String DEFAULT_MESSAGE = constants.disallowShare;
        public static final String DOWNLOADS_MESSAGE = constants.safeDownloadNotInstalled;
        public static final String MEDIA_SERVICE_MESSAGE = constants.safeMediaNotInstalled;
        public static final String EXTERNAL_SDCARD_MESSAGE = "Access to the external SD card is not allowed";
        public static final String CRYPTO_FILES = "crypto_files";
        public static final String ACTION_MEDIA = "access_media";
        public static final String ACTION_DOWNLOADS = "access_downloads";
        public static final String ACTION_PROVIDER = "access_provider";
    }
}
