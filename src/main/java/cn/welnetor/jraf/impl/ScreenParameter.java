package cn.welnetor.jraf.impl;

/** Screen 的一个参数 */
public class ScreenParameter
{
}
