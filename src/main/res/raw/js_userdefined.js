if (window.HTMLOUT) { HTMLOUT.processHTML(document.documentElement.outerHTML); }
