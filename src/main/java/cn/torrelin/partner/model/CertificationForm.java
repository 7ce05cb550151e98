/*
 * Plain data holder for a merchant certification form, with no behavior. It carries page number
 * and flag, enterprise and bank details, OSS access fields, option entries and the store codes for
 * batch opening.
 */
package cn.torrelin.partner.model;

import java.util.List;

public class CertificationForm {
    public int appPageNumber;
    public int appPageFlag;
    public String bankCardCode;
    public String enterpriseName;
    public String businessLicenseNo;
    public int merchantType;
    public String bankCode;
    public String bankAccountName;
    public int bankAccountType;
    public boolean isBatchOpen;
    public int SmsVerificationCode;
    public String ossToken;
    public String accessKeyId;
    public String accesskeySecret;
    public String endPoint;
    public String bucket;
    public List<OptionInfosEntity> optionInfos;
    public List<String> batchOpenStoreCodes;

    /**
     * Each entry pairs an option's name and value with an error text.
     */
    public static class OptionInfosEntity {
        public String optionName;
        public String optionValue;
        public String error;
    }
}
