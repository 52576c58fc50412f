/*
 * Validates an 18-character identity number by its length, embedded birth date and trailing check
 * character, and a bank card number by the Luhn digit sum. checkIDCard fills the shared weight
 * table before the check character is computed; getCheckFlag depends on setWiBuffer having run
 * first.
 */
package com.bririrex.app.ui.util;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.utils.VLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdentifyUtils {

    private static final byte fPart = 6;
    private static final byte fMod = 11;
    private static final String yearFlag = "19";
    private static final byte newIDLen = 18;
    private static final String CheckCode = "10X98765432";
    /**
     * Filled by setWiBuffer; for i from 0 to 16 the weights are 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
     * 9, 10, 5, 8, 4, 2.
     */
    private static byte[] checkWeights = new byte[17];

    /**
     * 校验18位身份证号：长度、出生日期和最后一位校验位
     * @param IDStr
     * @return
     */
    public static boolean checkIDCard(String IDStr){
        setWiBuffer();
        boolean isNewIdLen = false;
        if (IDStr.length()==newIDLen){
            isNewIdLen = true;
        }
        // Only 18 characters pass, so the date always comes from characters 6 to 13 as yyyyMMdd.
        if (!checkLength(IDStr)){
            return false;
        }
        String ymData = getIDDate(IDStr, isNewIdLen);
        if(!checkDate(ymData)){
            return false;
        }
        if (isNewIdLen){
            String checkFlag = getCheckFlag(IDStr);
            if (!checkFlag.equals(IDStr.substring(IDStr.length()-1, IDStr.length()))){
                return false;
            }
        }

        return true;
    }

    private static boolean checkLength(String IDStr){
        return IDStr.length()==18;
    }

    private static String getIDDate(String IDStr,boolean isNewIdLen){
        if (isNewIdLen){
            return IDStr.substring(6,14);
        }
        return yearFlag + IDStr.substring(6, 12);
    }

    /**
     * The weighted sum of the first 17 digits modulo 11 indexes CheckCode: remainder 0 gives 1, 2
     * gives X and 10 gives 2. A non-digit among those 17 throws NumberFormatException out of
     * checkIDCard. A lowercase x in the last place does not match.
     */
    private static String getCheckFlag(String IDStr){
        int tempWiNumSum = 0;
        for (int i = 0; i < 17; i++) {
            tempWiNumSum += Integer
                    .parseInt(IDStr.substring(i, i+1)) * checkWeights[i];
        }
        byte tempRealCheck = (byte) (tempWiNumSum%11);
        return CheckCode.substring(tempRealCheck, tempRealCheck+1);
    }

    // 各位的加权因子：2^(17-i) mod 11
    private static void setWiBuffer(){

        for (int i = 0; i < checkWeights.length; i++) {
            int tempWI = (int) Math.pow(2, checkWeights.length - i);
            checkWeights[i] = (byte) (tempWI%11);
        }
    }

    private static final String tag = "IdentifyUtils";

    /**
     * 验证日期，通过严格解析来验证
     * 结构: 4位年 + 2位月 + 2位日
     * @param ymData
     * @return
     */
    
    private static boolean checkDate(String ymData){
        boolean res = false;
        String datastr = ymData.substring(0, 4) + "-" + ymData.substring(4, 6) + "-" + ymData.substring(6, 8);
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",GlobalConfig.curLocale);  
          // Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
          // March.
          simpleDateFormat.setLenient(false);       
          try {  
           Date date = simpleDateFormat.parse(datastr);
           if (date!=null){
        	   res = true;
           }
          } catch (ParseException e) {  
              //解析失败即日期无效
          }
          return res;
    }
    
    /**
     * 银行卡号校验（Luhn算法）
     */
    public static boolean isBankNo(String bankNO){
    	if(bankNO.length() < 16) return false;//银行卡号不足16位，不是银行卡号，校验不通过。
    	
    	// After reversal, index 0 is the last digit. Every odd index is doubled, and a two-digit
    	// product is replaced by its digit sum: 7 doubles to 14, which counts as 5. The number
    	// passes when the total is a multiple of 10.
    	String str = new StringBuffer(bankNO).reverse().toString();//反转后从末位开始，偶数位乘2，各位之和能被10整除则通过验证。
        int sum = 0;

        for (int i=0; i<str.length(); i++) {
            int digit = 0;
            
            try {
            	digit = Integer.parseInt(str.substring(i, i+1));
            	if (i % 2 != 0) {
                    digit *= 2;
                    if (digit >= 10)
                        digit = digit % 10 + digit / 10;
                }
            }catch(Exception e){
            	VLog.e(tag,e.getMessage());
            	// Any non-digit character makes the number fail.
            	return false;
            }
            
            sum += digit;
        }

        return (sum % 10 ==0);
    }
}
