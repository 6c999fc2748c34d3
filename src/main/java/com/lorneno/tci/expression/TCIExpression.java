/*
 * Evaluates BeanShell expressions that must yield a boolean, and escapes non-ASCII text. Each eval
 * call builds a fresh Interpreter: createInterpreter first runs the shared helper script from
 * methods.bsh through addMethods, then binds each context entry as a variable, and eval runs the
 * expression against that interpreter. The script text is read from the class path on first use
 * and kept in a static field for all later interpreters.
 */
package com.lorneno.tci.expression;

import bsh.EvalError;
import bsh.Interpreter;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.util.IOUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * 表达式执行者
 * 
 */
public class TCIExpression {
    /**
     * Text of methods.bsh, filled on first use in addMethods and reused after that; null means it
     * has not been read yet.
     */
    private static String methods = null;

    /**
     * 执行一段表达式，执行结果只能是true或者false
     * 
     * @param expr
     *            表达式的内容
     * @param context
     *            执行脚本的上下文
     * @return 执行结果
     * @throws TCIException
     *             表达式的结果不是true和false的时候，返回这个错误
     * @throws TCIException
     *             在执行表达式发生异常的时候，返回这个异常
     */
    public static boolean eval(String expr, Map context) throws TCIException {
        try {
            Interpreter interpreter = createInterpreter(context);

            // Any non-Boolean result, including null, falls to the else branch; for example an
            // expression yielding the number 3 raises TCIException whose message carries both 3
            // and the expression text.
            Object obj = interpreter.eval(expr);

            if (obj instanceof Boolean) {
                return ((Boolean) obj).booleanValue();
            } else {
                throw new TCIException(
                        "表达式错误，返回结果必须为true或者false，现在是：" + obj
                                + ",错误的表达为：" + expr);
            }

        } catch (EvalError e) {
            // BeanShell parse and runtime failures are wrapped with the expression text so the
            // caller can tell which expression failed.
            throw new TCIException("表达式执行错误，检查表达式是否正确，错误的表达式："
                    + expr, e);
        }
    }

    /**
     * 根据上下文创建Interpreter
     * 
     * @param context
     *            初始化数据
     * @return Interpreter
     * @throws TCIException
     *             初始化异常
     */
    private static Interpreter createInterpreter(Map context)
            throws TCIException {
        Interpreter interpreter = new Interpreter();

        // 增加表达式的常用方法
        addMethods(interpreter);

        // 增加属性
        if (context != null && !context.isEmpty()) {
            // Keys are cast to String, so a non-String key fails with ClassCastException rather
            // than TCIException; a null or empty map leaves only the script's definitions in the
            // interpreter.
            Iterator iter = context.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                try {
                    interpreter.set((String) entry.getKey(), entry.getValue());
                } catch (EvalError e) {
                    throw new TCIException("在把map的数据设置到bsh的时候，出现异常", e);
                }
            }
        }

        return interpreter;
    }

    /**
     * 对interpreter增加bsh的所有方法定义
     * 
     * @param interpreter
     *            bsh
     * @throws TCIException
     *             读取或者执行方法定义失败
     */
    private static void addMethods(Interpreter interpreter) throws TCIException {
        if (methods == null) {
            try {
                methods = IOUtil.getString(TCIExpression.class
                        .getResourceAsStream("methods.bsh"), "gb2312", true);
            } catch (IOException e) {
                throw new TCIException("读取methods.bsh文件的时候出现输入输出异常", e);
            }
        }
        try {
            // The whole script is evaluated again for every new interpreter, because each one
            // starts with its own empty namespace.
            interpreter.eval(methods);
        } catch (EvalError e) {
            throw new TCIException("增加bsh方法的时候异常，可能是方法的定义有错误", e);
        }
    }

    /**
     * 把字符串中非ascii的字符转为unicode转义的形式 <br>
     * ascii字符保持不变 <br>
     * 
     * @param text
     *            需要转换的字符串
     * @return 转换后的字符串，null或者空串原样返回
     */
    public static String encode(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char character = text.charAt(i);
            // Chars 0 to 127 are copied unchanged; every other char becomes a six-character
            // escape.
            if (character <= 127) {
                buf.append(character);
            } else {
                // 这个字符不是ascii码，需要把它转为unicode
                buf.append("\\u");

                String hexString = Integer.toHexString(character);
                int fillZeros = 4 - hexString.length();
                for (int j = 0; j < fillZeros; j++) {
                    buf.append("0");
                }

                buf.append(hexString);
            }
        }

        return buf.toString();
    }
}
