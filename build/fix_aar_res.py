"""Rewrites the unpacked AARs' resources, written for aapt2, into what Debian's aapt v1 reads.

Called by prepare.sh with the folder holding the unpacked AARs. Only those copies change.
"""
import os
import re
import shutil
import sys

for aar in os.listdir(sys.argv[1]):
    res = os.path.join(sys.argv[1], aar, "res")
    if not os.path.isdir(res):
        continue
    for folder in os.listdir(res):
        path = os.path.join(res, folder)
        # values-v30 and newer name @android:color/system_* that API 29 lacks; the lower ones stay.
        version = re.search(r"-v(\d+)", folder)
        if version and int(version.group(1)) >= 30:
            shutil.rmtree(path)
            continue
        for file in os.listdir(path):
            xml = os.path.join(path, file)
            if not xml.endswith(".xml"):
                continue
            with open(xml, encoding="utf-8") as f:
                text = f.read()
            if folder.startswith("values"):
                text = re.sub(r"<id name=(\"[^\"]*\")\s*/>", r'<item type="id" name=\1/>', text)
                text = re.sub(r"<dimen name=(\"[^\"]*\")>([^<]*%)</dimen>",
                              r'<item type="dimen" format="fraction" name=\1>\2</item>', text)

                def styleable(match):
                    seen = set()

                    def attr(a):
                        name = a.group(1)
                        if name in seen:
                            return ""
                        seen.add(name)
                        if name.startswith("android:"):
                            return '<attr name="%s"/>' % name
                        return a.group(0)
                    body = re.sub(r'<attr\b[^>]*?name="([^"]+)"(?:[^>]*?/>|[^>]*>.*?</attr>)', attr,
                                  match.group(2), flags=re.S)
                    return match.group(1) + body + "</declare-styleable>"
                text = re.sub(r"(<declare-styleable[^>]*>)(.*?)</declare-styleable>", styleable,
                              text, flags=re.S)
            elif folder.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')
            with open(xml, "w", encoding="utf-8") as f:
                f.write(text)
