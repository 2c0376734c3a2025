/*
 * Writes one CSS rule per icon file in a fixed directory to a fixed output file, so each icon can
 * be shown through a class name. main only calls generateCss, which ignores its arguments.
 */
package cn.welnetor.jraf.impl;

import java.io.File;
import java.io.FileWriter;

/**
 *
 * 根据一个目录的文件列表自动生成相应的CSS文件。
 */
public final class SilkCssGenerator {

    // 图标目录
    private static String iconDirectory = "D:/Project/NewJRAF1.0/web/platform/icons/fam";

    // 输出目标文件
    private static String outputFile = "D:/silk.css";

    public static void main(String[] args) {
        generateCss(args);
    }

    /**
     * 生成CSS文件。
     *
     * @param args String[]
     */
    public static void generateCss(String[] args) {
        FileWriter fw = null;
        try {
            File root = new File(iconDirectory);
            File[] files = root.listFiles();
            // The output file is replaced on every run.
            fw = new FileWriter(new File(outputFile));

            for (int index = 0; index < files.length; index++) {
                String fileNameAndExt = files[index].getName();
                // 只有带扩展名的文件是图标
                if (!files[index].isFile() || -1 == fileNameAndExt.lastIndexOf(".")) {
                    continue;
                }
                String fileName = fileNameAndExt.substring(0, fileNameAndExt
                        .lastIndexOf("."));
                // For example arrow_up.png becomes .arrow-up { background-image:
                // url(fam/arrow_up.png) !important; background-repeat: no-repeat; } with a CRLF
                // ending.
                String css = new StringBuffer().append(".").append(
                        fileName.replace('_', '-')).append(
                        " { background-image: url(fam/").append(
                        fileNameAndExt).append(
                        ") !important; background-repeat: no-repeat; }\r\n")
                        .toString();

                fw.write(css);
            }

            fw.flush();
        }
        catch (Exception e) {
            // Any failure, such as a missing directory, is printed and stops generation; rules
            // already written are flushed when the writer is closed.
            e.printStackTrace();
        }
        finally {
            try {
                if (null != fw) fw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
