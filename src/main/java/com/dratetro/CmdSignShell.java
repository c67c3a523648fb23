/*
 * Command-line entry point that turns key=value arguments into a map, turns the command value into
 * a list of sign operators, and runs them against a PfxSignShell. main calls parseArgs,
 * parseSignCommand and start in that order, because start reads the map and the operator list that
 * the first two fill. A command containing verifySign runs every operator on a new shell, with no
 * input check, seal loading or final sign. Otherwise the input file is checked, the seal described
 * by pfxseal is loaded, the shell is initialised, the operators run, sign is called, and the shell
 * is closed in finally.
 */
package com.dratetro;

import com.dratetro.pdfsign.server.Esa2012Util;
import com.dratetro.pdfsign.server.ShellExtendForSubCerter;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Config;
import com.dratetro.pdfsign.util.FileUtil;
import com.dratetro.pdfsign.util.Log4jLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CmdSignShell {
	private static Logger logger = Logger.getLogger(CmdSignShell.class);
	/**
	 * Keys are lowercased when stored, so lookups below use lowercase names such as "input" and
	 * "pfxseal".
	 */
	private Map<String, String> argMap = new HashMap<String, String>();
	private List<SignOperator> signOperatorList = new ArrayList<SignOperator>();

	public static void main(String[] args) {
		try {
			Log4jLoader.loadLog4j();
			// 印章参数中可能含有证书密码，不写入日志
			List<String> loggedArgs = new ArrayList<String>(Arrays.asList(args));
			for (int i = 0; i < loggedArgs.size(); i++) {
				String arg = loggedArgs.get(i);
				// The prefix test ignores case, so it matches the same argument that parseArgs
				// stores under the lowercased key.
				if (arg != null && arg.toLowerCase().startsWith("pfxseal=")) {
					loggedArgs.set(i, "pfxseal=***");
				}
			}
			logger.debug("传入参数："+loggedArgs);
			CmdSignShell cmdSignShell = new CmdSignShell();
			cmdSignShell.parseArgs(args);
			cmdSignShell.parseSignCommand();
			cmdSignShell.start();
		} catch (Exception e) {
			// Any exception is logged and not rethrown, including one caused by a missing command
			// or a malformed argument.
			logger.error(CommonUtil.getExceptionInfo(e));
		}
	}

	public Map<String, String> parseArgs(String[] args) {
		int length = args.length;
		for (int i = 0; i < length; i++) {
			String argKeyPairs = args[i];
			// The argument is split at the first '=' only, so a value may itself contain '='. For
			// example, "pfxseal=dat::a=b" gives the key "pfxseal" and the value "dat::a=b". An
			// argument with no '=' gives -1 here, and substring then throws. If a key repeats, the
			// later value wins.
			int index = argKeyPairs.indexOf("=");
			String key = argKeyPairs.substring(0, index).toLowerCase();// 键全变为小写
			String value = argKeyPairs.substring(index + 1, argKeyPairs.length());
			argMap.put(key, value);
		}
		return argMap;
	}

	public void parseSignCommand() {
		String command = argMap.get("command");
		// The command is a ';'-separated list of "name::arg1,arg2,..." items. For example,
		// "op::a,b;op2::c" yields two operators, with arguments [a,b] and [c]. A missing command
		// throws NullPointerException, and an item without "::" throws
		// ArrayIndexOutOfBoundsException at index 1.
		String[] signOperateArrays = command.split(";");
		for (int i = 0; i < signOperateArrays.length; i++) {
			String signOperate = signOperateArrays[i];
			String[] signOperateNameAndArgs = signOperate.split("::");
			String signOperateName = signOperateNameAndArgs[0];
			String signOperateArgStr = signOperateNameAndArgs[1];
			// Arguments are split on commas, so a single argument value cannot contain a comma.
			String[] signOperateArgs = signOperateArgStr.split(",");
			SignOperator signOperator = SignOperatorFactory.createSignOperator(signOperateName, signOperateArgs);
			signOperatorList.add(signOperator);
		}
	}

	public void start() {
		String input = argMap.get("input");
		String isincludesignStr = argMap.get("isincludesign");
		String output = argMap.get("output");
		String pfxseal = argMap.get("pfxseal");
		String command = argMap.get("command");
		// This is a substring test, so any command that contains "verifySign" anywhere takes this
		// branch.
		if(isVerifySign(command, "verifySign")) {
			PfxSignShell pfxSignShell = new PfxSignShell();
			logger.debug("doOperator 开始");
			int size = signOperatorList.size();
			for (int i = 0; i < size; i++) {
				SignOperator signOperator = signOperatorList.get(i);
				boolean result = signOperator.doOperator(pfxSignShell);
				logger.debug("OperatorResult:" + result);
			}
			logger.debug("doOperator 结束");
			return;
		}
		PfxSignShell pfxSignShell = null;
		try {
			if (!FileUtil.exists(input)) {
				throw new RuntimeException(String.format("待签章文件[%s]不存在!", input));
			}
			pfxSignShell = new PfxSignShell();
			// The seal must be loaded before the operators run, because the pfx_online branch
			// rewrites the text arguments of the operators already in signOperatorList.
			initPfxSeal(pfxSignShell, pfxseal);
			pfxSignShell.init(input, output, checkIsIncludeSign(isincludesignStr));
			int size = signOperatorList.size();
			for (int i = 0; i < size; i++) {
				SignOperator signOperator = signOperatorList.get(i);
				signOperator.doOperator(pfxSignShell);
			}
			pfxSignShell.sign();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (pfxSignShell != null) {
				pfxSignShell.close();
			}
		}
	}

	public void initPfxSeal(PfxSignShell pfxSignShell, String pfxseal) {
		// The value has the form "model::info". A model other than dat, dat_online, pfx or
		// pfx_online matches no branch, so no seal is loaded and no error is raised here.
		String[] pfxSealInfos = pfxseal.split("::");
		String signModel = pfxSealInfos[0];
		String pfxSealInfo = pfxSealInfos[1];
		if (signModel.equals("dat")) {
			String pfxSealPath = pfxSealInfo;
			if (!FileUtil.exists(pfxSealPath)) {
				throw new RuntimeException(String.format("软印章文件[%s]不存在!", pfxSealPath));
			}
			pfxSignShell.initSoftSeal(pfxSealPath);
		}
		 else if(signModel.equals("dat_online")) {
           String sealCode = pfxSealInfo;
           // The seal code is sent to the server named by the SEAL_LOG_URL config key. An empty
           // download is rejected below.
           byte[] pfxSealBytes = Esa2012Util.downloadPfxSealFromEsa2012(Config.getValue("SEAL_LOG_URL"), sealCode, 1).getBytes();
           if (pfxSealBytes == null || pfxSealBytes.length == 0) {
				throw new RuntimeException(String.format("下载印章[%s]失败!", sealCode));
			}
           pfxSignShell.initSoftSeal(pfxSealBytes);
		} else if (signModel.equals("pfx")) {
			// pfx info is five comma-separated fields: certificate path, password, image path,
			// operator login name and seal code. Fewer than five fields throws
			// ArrayIndexOutOfBoundsException.
			String[] sealInfo = pfxSealInfo.split(",");
			String pfxPath = sealInfo[0];
			String pfxPassword = sealInfo[1];
			String imgPath = sealInfo[2];
			String operLoginName = sealInfo[3];
			String sealCode = sealInfo[4];
			if (!FileUtil.exists(pfxPath)) {
				throw new RuntimeException(String.format("软证书文件[%s]不存在!", pfxPath));
			}
			if (!FileUtil.exists(imgPath)) {
				throw new RuntimeException(String.format("印章图片[%s]不存在!", imgPath));
			}
			byte[] pfxBytes = FileUtil.readBytesFromFile(pfxPath);
			byte[] imgBytes = FileUtil.readBytesFromFile(imgPath);
			pfxSignShell.initSoftSeal(pfxBytes, imgBytes, pfxPassword);
			pfxSignShell.initLogInfo(operLoginName, sealCode);
		}else if(signModel.equals("pfx_online")) {
            String certId = pfxSealInfo;
            ShellExtendForSubCerter shellExtend = new ShellExtendForSubCerter();
            shellExtend.setCharsetName("GBK");
            // A result of 0 means the certificate was fetched. Any other value falls through to
            // the exception after this block.
            int result = shellExtend.initCert(Config.getValue("CERT_QUERY_SERVLET"), certId);
            if(result==0) {
            	String userName = shellExtend.getUserName();
            	// The seal text becomes the certificate's user name, a newline, and today's date
            	// in the year-month-day pattern.
            	String time = CommonUtil.getCurrTimeString("yyyy年MM月dd日");
            	StringBuffer sealTextBuffer = new StringBuffer();
            	sealTextBuffer.append(userName);
            	sealTextBuffer.append("\n").append(time);
            	for (int i = 0; i < signOperatorList.size(); i++) {
					SignOperator signOperator = signOperatorList.get(i);
					// The match is on the exact class, so a subclass of either text operator keeps
					// its own text. The text argument of each matching operator is replaced.
					if(signOperator.getClass().equals(AddSealTextByKeyIndexOperator.class)) {
						signOperator.args[0] = sealTextBuffer.toString();
					} else if(signOperator.getClass().equals(AddSealTextByKeyOperator.class)) {
						signOperator.args[0] = sealTextBuffer.toString();
					}
				}
            	pfxSignShell.initSoftSeal(shellExtend);
            	return;
            }
            throw new RuntimeException(String.format("从服务器[%s]下载证书[%s]失败!", Config.getValue("CERT_QUERY_SERVLET"), certId));
        }
	}

	private static boolean isVerifySign(String command, String verifySign) {
		return command.contains(verifySign);
	}

	/**
	 * Null or empty input means true. Otherwise Boolean.valueOf gives true only for "true" in any
	 * case, so a value such as "yes" gives false.
	 */
	public static boolean checkIsIncludeSign(String isincludesignStr) {
		boolean isIncludeSign = true;
		if (CommonUtil.isNotNull(isincludesignStr)) {
			isIncludeSign = Boolean.valueOf(isincludesignStr);
		}
		return isIncludeSign;
	}
}
