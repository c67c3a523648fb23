package com.dratetro.pdfsign.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串处理工具类
 * 
 */
public class StringUtil {

	/**
	 * 通过查找字符串中关键字获取关键字的数量
	 * 
	 * @param src
	 *            需要被处理的字符串
	 * @param target
	 *            需要查找的关键字
	 * @return 关键字的数量
	 */
	public int stringNumbers(String src, String target) {
		// 判断原字符串是否包含关键字
		if (!src.contains(target))
			return 0;
		int counter = 0;
		do {
			if (src.contains(target)) {
				counter = counter + 1;
				// 切割字符串，加上其余部分中的数量
				counter += stringNumbers(src.substring(src.indexOf(target) + target.length()), target);
			}
			return counter;
		} while (true);

	}

	/**
	 * 查找字符串中所有指定关键字，返回其所在索引集合
	 * 
	 * @param src
	 * @param target
	 * @return
	 */
	public List<Integer> findAll(String src, String target) {
		// 用来保存关键字出现在字符串中的每一个位置信息
		List<Integer> indexList = new ArrayList<Integer>();
		int lastIndex = 0;
		if (!src.contains(target))
			return indexList;
		// 查找关键字存在的个数
		int max = stringNumbers(src, target);
		for (int i = 0; i < max; i++) {
			// 获得关键字首字母的位置
			lastIndex = src.indexOf(target, lastIndex);
			if (lastIndex != -1)
				// 保存每一个关键字所在的首字母位置
				indexList.add(lastIndex);
			// 每找到一个关键字后，改变索引的位置。防止原地踏步
			lastIndex += target.length();
		}
		return indexList;
	}

	/**
	 * 判断一个整数是否为偶数
	 * 
	 * @param num
	 * @return
	 */
	public static boolean isEvenNum(int num) {
		if (num % 2 == 0)
			return true;
		return false;
	}
}
